/*
 * Extends the EPC interpreter contract with an originalTID property.
 */
package de.fenvora.conexoapplite.controller.util.epc

interface IEPCInterpreterErsatzChip: IEPCInterpreter{
    val originalTID: String
}
