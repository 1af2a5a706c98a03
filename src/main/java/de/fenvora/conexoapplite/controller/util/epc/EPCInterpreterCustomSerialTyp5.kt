/*
 * Type-5 variant of the custom-serial interpreter. It takes the EPC without its header and type
 * bytes, builds the manufacturer ID from a later field, and uses the TID as the serial part.
 */
package de.fenvora.conexoapplite.controller.util.epc

import de.fenvora.conexoapplite.controller.handler.IInfoHandler
import de.fenvora.conexoapplite.controller.handler.component.ComponentHandler

class EPCInterpreterCustomSerialTyp5 @Throws(Exception::class)
constructor(epcInput: String, tid: String) : IEPCInterpreterCustomSerial {

    override val customSerial: String
    override val EPC: String
    override val manufacturerID: String
    val tid: String

    override val infoHandler: IInfoHandler
        get() = ComponentHandler(customSerial, EPC)

    init {
        this.tid = tid
        this.EPC = epcInput.replace(" ", "")

        if(this.EPC.isEmpty()) {
            throw Exception(IEPCInterpreter.EXCEPTIONTEXT_NO_EPC)
        } else if(this.EPC.length < 28) {
            throw Exception(IEPCInterpreter.EXCEPTIONTEXT_EPC_LENGTH_INVALID)
        } else {
            // The first six bytes are skipped. Bytes 6 to 11 become characters, and bytes 12 and
            // 13 become a decimal number.
            val manufacturerIDasString = EPC.substring(12, 24)

            var manufacturerIDasStringWithoutHex = ""
            for (i in manufacturerIDasString.indices step 2) {
                val char = manufacturerIDasString.substring(i, i + 2).toInt(16).toChar()
                manufacturerIDasStringWithoutHex += char
            }

            val manufacturerIDasInt = EPC.substring(24, 28).toInt(16)

            this.manufacturerID = manufacturerIDasStringWithoutHex + manufacturerIDasInt.toString()



            this.customSerial = this.manufacturerID + this.tid
        }
    }
}
