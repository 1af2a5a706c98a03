/*
 * Derives a manufacturer ID and a custom serial from an EPC whose header and type bytes are
 * already removed. All parsing happens once, in init.
 */
package de.fenvora.conexoapplite.controller.util.epc

import de.fenvora.conexoapplite.controller.handler.IInfoHandler
import de.fenvora.conexoapplite.controller.handler.component.ComponentHandler

class EPCInterpreterCustomSerial @Throws(Exception::class)
constructor(epcInput: String) : IEPCInterpreterCustomSerial {

    override val customSerial: String
    override val EPC: String
    override val manufacturerID: String

    /**
     * The customSerial, not a TID, is passed as the first handler argument.
     */
    override val infoHandler: IInfoHandler
        get() = ComponentHandler(customSerial, EPC)

    init {
        this.EPC = epcInput.replace(" ", "")

        if(this.EPC.isEmpty()) {
            throw Exception(IEPCInterpreter.EXCEPTIONTEXT_NO_EPC)
        } else if(this.EPC.length < 20) {
            throw Exception(IEPCInterpreter.EXCEPTIONTEXT_EPC_LENGTH_INVALID)
        } else {
            // Each of the first six bytes becomes one character, for example "41" gives 'A'. The
            // next two bytes are appended as a decimal number, so "000A" adds "10".
            val manufacturerIDasString = EPC.substring(0, 12)

            var manufacturerIDasStringWithoutHex = ""
            for (i in manufacturerIDasString.indices step 2) {
                val char = manufacturerIDasString.substring(i, i + 2).toInt(16).toChar()
                manufacturerIDasStringWithoutHex += char
            }

            val manufacturerIDasInt = EPC.substring(12, 16).toInt(16)

            this.manufacturerID = manufacturerIDasStringWithoutHex + manufacturerIDasInt.toString()

            // Everything after character 16 is read as one hex number and zero-padded to 15
            // decimal digits, so "00FF" becomes "000000000000255".
            val customSerialHex = EPC.substring(16)
            val customSerialDec = String.format("%015d", java.lang.Long.parseLong(customSerialHex, 16))
            val customSerialWithManufacturerID = manufacturerID + customSerialDec

            this.customSerial = customSerialWithManufacturerID
        }
    }
}
