/*
 * Interprets replacement-chip EPCs (type 3, subtype 0). It validates a full 128-bit EPC and
 * exposes everything after the fourth byte as the original TID for a ReplacementChipHandler.
 */
package de.fenvora.conexoapplite.controller.util.epc

import de.fenvora.conexoapplite.controller.handler.IInfoHandler
import de.fenvora.conexoapplite.controller.handler.ReplacementChipHandler
import de.fenvora.conexoapplite.model.exception.EpcFormatError

class EPCInterpreterErsatzChip @Throws(Exception::class) constructor(
        epcInput: String, tid: String) : IEPCInterpreter, IEPCInterpreterErsatzChip {

    override val EPC: String
    override val infoHandler: IInfoHandler
        get() = ReplacementChipHandler(originalTID, EPC)
    /**
     * Taken from character 8 onward, so a valid 32-character EPC gives a 24-character value. It is
     * recomputed on each access.
     */
    override val originalTID: String
        get() = EPC.substring(POS_SERIALNUMBER_START)

    companion object {
        private const val POS_SERIALNUMBER_START = 8
    }

    init {
        // The TID is only checked for being non-empty; it is not stored.
        if (tid.isEmpty()) {
            throw Exception(IEPCInterpreter.EXCEPTIONTEXT_NO_TID)
        } else if (epcInput.isEmpty()) {
            throw Exception(IEPCInterpreter.EXCEPTIONTEXT_NO_EPC)
        } else {
            val epc = epcInput.replace(" ".toRegex(), "").toUpperCase()

            if (epc.length != 32) {
                throw EpcFormatError(IEPCInterpreter.EXCEPTIONTEXT_EPC_NOT_128Bit)
            } else {
                // Each character is parsed as a single hex digit. Any other character throws a
                // generic Exception rather than NumberFormatException.
                for (i in 0 until epc.length) {
                    try {
                        Integer.parseInt("" + epc[i], 16)
                    } catch (e: Exception) {
                        throw Exception(IEPCInterpreter.EXCEPTIONTEXT_EPC_INVALID_CHARACTERS)
                    }
                }
                EPC = epc
            }
        }
    }

}
