package de.fenvora.conexoapplite.controller.util.epc

interface IEPCInterpreterErsatzChip: IEPCInterpreter{
    fun getOriginalTID(): String
}
