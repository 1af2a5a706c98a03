package de.fenvora.conexoapplite.controller.util.epc

interface IEPCInterpreterCustomSerial: IEPCInterpreter{
    fun getManufacturerID(): String
    fun getCustomSerial(): String
}
