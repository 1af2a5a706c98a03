/*
 * Builds the interpreter that matches a raw EPC hex string and its TID. getEPCInterpreter removes
 * spaces and, for lengths other than 24 or 32, strips an "01" length-prefixed wrapper. It then
 * requires a first byte of 00 and dispatches on the second byte. Type 3 goes on to
 * getEpcInterpreterReplacementChip, which dispatches again on the third byte.
 */
package de.fenvora.conexoapplite.controller.util.epc

import de.fenvora.conexoapplite.model.exception.EpcFormatError
import de.fenvora.conexoapplite.model.exception.EpcTypeNotSupported
import de.fenvora.conexoapplite.model.exception.RfidChipNotSupportedInCurrentVersion
import de.fenvora.conexoapplite.model.exception.TooManyEpcException

object EPCAnalyzer {

    @Throws(EpcFormatError::class, EpcTypeNotSupported::class, TooManyEpcException::class,
            RfidChipNotSupportedInCurrentVersion::class, Exception::class)
    fun getEPCInterpreter(
            givenEPC: String,
            tid: String): IEPCInterpreter {
        val epc = givenEPC.replace(" ".toRegex(), "")

        val epcInternal = when (epc.length) {
            // 24 and 32 hex characters are 96- and 128-bit EPCs and pass unchanged. Any other
            // length must start with a data header, and a header other than "01" throws
            // TooManyEpcException.
            32, 24 -> epc
            else -> epc.takeIf { it.length >= 4 }?.let { epcWithDataHeader ->
                val datenheader = epcWithDataHeader.substring(0, 2)
                when (datenheader) {
                    "01" -> {
                        val lengthStr = epcWithDataHeader.substring(2)
                        // The byte after the header is the payload length in bytes, doubled to get
                        // hex characters. For "010C" followed by 24 characters, 0x0C = 12 gives
                        // 24, so the payload is accepted; any other remainder length throws
                        // EpcFormatError.
                        val length = Integer.parseInt(lengthStr.substring(0, 2), 16) * 2
                        lengthStr.substring(2)
                                .takeIf { it.length == length }
                                ?: throw EpcFormatError("Tatsächliche Länge der EPC entspricht nicht der erwarteten Länge")
                    }
                    else -> throw TooManyEpcException("Mehrere EPCs erhalten")
                    // Fehler: mehrere EPCs scheinen am Transponder zu sein
                }
            } ?: throw EpcFormatError("EPC zu kurz")
        }

        return epcInternal.takeIf { it.length >= 4 }?.let { epcStr ->
            epcStr.substring(0, 2).takeIf { it.toInt(16) == 0 }
                    ?: throw EpcFormatError("Headerbyte ist nicht null")
            // Each return leaves getEPCInterpreter directly because let is inline. Types 0 to 3
            // get the whole EPC, while types 4 and 5 get it without the first two bytes.
            when (val epcType = epcStr.substring(2, 4).toInt(16)) {
                0 -> return EPCInterpreterBranetoProduct(epcStr, tid)
                1 -> return EPCInterpreterStandort(epcStr, tid)
                2 -> return EPCInterpreterNachruestkit(epcStr, tid)
                3 -> return getEpcInterpreterReplacementChip(epcStr, tid)
                4 -> return EPCInterpreterCustomSerial(epcStr.substring(4))
                5 -> return EPCInterpreterCustomSerialTyp5(epcStr.substring(4), tid)
                else -> throw EpcTypeNotSupported(
                        "EPCType #$epcType ist nicht gültig.")
            }
        } ?: throw EpcFormatError("EPC zu kurz")
    }

    /**
     * The subtype is read from characters 4 to 6 of the full EPC, so "000302…" yields
     * EPCInterpreterErsatzChipTaggedLocation. Subtype 1 is recognised but rejected.
     */
    @Throws(RfidChipNotSupportedInCurrentVersion::class)
    fun getEpcInterpreterReplacementChip(epc: String, tid: String): IEPCInterpreterErsatzChip {
        val epcReplacementChipType = epc.substring(4, 6).toInt(16)
        return when (epcReplacementChipType) {
            0 -> EPCInterpreterErsatzChip(epc, tid)
            1 -> throw RfidChipNotSupportedInCurrentVersion(
                    "EPC Type 3-$epcReplacementChipType wird in der aktuellen CONEXO Lite App nicht unterstützt")
            2 -> EPCInterpreterErsatzChipTaggedLocation(epc, tid)

            else -> throw EpcTypeNotSupported(
                    "EPCType #3-$epcReplacementChipType ist nicht gültig.")
        }
    }
}
