/*
 * Checks a full 128-bit EPC and a non-empty TID the same way as EPCInterpreterErsatzChip. It
 * passes characters 8 onward, together with the EPC, to a ReplacementChipHandler.
 */
package de.fenvora.conexoapplite.controller.util.epc

import de.fenvora.conexoapplite.controller.handler.IInfoHandler
import de.fenvora.conexoapplite.controller.handler.ReplacementChipHandler
import de.fenvora.conexoapplite.model.exception.EpcFormatError

class EPCInterpreterErsatzChipTyp5 @Throws(Exception::class) constructor(
        epcInput: String, tid: String
) : IEPCInterpreter, IEPCInterpreterErsatzChip {

    override val EPC: String
    override val infoHandler: IInfoHandler
        get() = ReplacementChipHandler(originalTID, EPC)
    override val originalTID: String
        get() = EPC.substring(POS_SERIALNUMBER_START)

    companion object {
        private const val POS_SERIALNUMBER_START = 8
    }

    init {
        if (tid.isEmpty()) {
            throw Exception(IEPCInterpreter.EXCEPTIONTEXT_NO_TID)
        } else if (epcInput.isEmpty()) {
            throw Exception(IEPCInterpreter.EXCEPTIONTEXT_NO_EPC)
        } else {
            // Normalising happens after the empty check. Input made only of spaces therefore
            // passes that check and then fails the 32-character test with EpcFormatError.
            val epc = epcInput.replace(" ".toRegex(), "").toUpperCase()

            if (epc.length != 32) {
                throw EpcFormatError(IEPCInterpreter.EXCEPTIONTEXT_EPC_NOT_128Bit)
            } else {
                // A character that is not a hex digit ends construction with a generic Exception
                // before EPC is assigned.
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
