/*
 * Marker type for Nachruestkit interpreters, adding no members to IEPCInterpreter.
 */
package de.fenvora.conexoapplite.controller.util.epc

interface IEPCInterpreterNachruestkit : IEPCInterpreter {
}
