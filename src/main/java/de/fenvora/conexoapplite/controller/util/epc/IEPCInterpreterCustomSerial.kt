/*
 * Adds a manufacturer ID and a custom serial to the EPC interpreter contract.
 */
package de.fenvora.conexoapplite.controller.util.epc

interface IEPCInterpreterCustomSerial: IEPCInterpreter{
    val manufacturerID: String
    val customSerial: String
}
