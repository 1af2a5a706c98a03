/*
 * Declares what every EPC interpreter exposes: the tag's EPC and the handler that processes it,
 * plus shared exception texts.
 */
package de.fenvora.conexoapplite.controller.util.epc

import de.fenvora.conexoapplite.controller.handler.IInfoHandler

/**
 * Interface für das Bearbeiten von EPC-Codes und zur Anbindung an die nächste Verarbeitungskomponente
 */
interface IEPCInterpreter {
    val EPC: String
    val infoHandler: IInfoHandler

    /**
     * Messages that interpreter constructors throw when they reject input, such as an empty TID or
     * EPC.
     */
    companion object {
        val EXCEPTIONTEXT_EPC_NOT_96Bit = "EPC length not 96 Bit!"
        val EXCEPTIONTEXT_EPC_NOT_128Bit = "EPC length not 128 Bit!"
        val EXCEPTIONTEXT_EPC_INVALID_CHARACTERS = "Invalid character in EPC"
        val EXCEPTIONTEXT_EPC_LENGTH_INVALID = "Invalid EPC length!"
        val EXCEPTIONTEXT_NO_EPC = "No EPC delivered!"
        val EXCEPTIONTEXT_NO_TID = "No TID delivered!"
    }
}
