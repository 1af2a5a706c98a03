/*
 * Marker type for Standort interpreters, adding no members to IEPCInterpreter.
 */
package de.fenvora.conexoapplite.controller.util.epc

interface IEPCInterpreterStandort: IEPCInterpreter {
}
