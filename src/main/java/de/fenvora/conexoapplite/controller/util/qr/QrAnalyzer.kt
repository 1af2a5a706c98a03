package de.fenvora.conexoapplite.controller.util.qr

import de.fenvora.conexoapplite.controller.connection.HttpsConnection
import de.fenvora.conexoapplite.controller.connection.IHttpsConnection
import de.fenvora.conexoapplite.model.exception.QrCodeFormatError
import de.fenvora.conexoapplite.model.exception.QrCodeValidationError

object QrAnalyzer {
    /**
     * makes decision what qr code content is being checked
     *
     * @param code Full QR-Code content
     * @param con connection used to validate the manufacturer
     *
     * @return IQrCodeInterpreter, or null for an unknown QR code type
     */
    fun getQRInterpreter(code: String, con: IHttpsConnection = HttpsConnection ): IQrCodeInterpreter? {
        // Everything after the first '?' is the parameter part; a code without '?' is rejected.
        val qrCodeStart = code.indexOf('?')
        if (qrCodeStart == -1) throw QrCodeFormatError("Kein Conexo QR-Code")
        val qrCodeParas = code.substring(qrCodeStart + 1, code.length)

        // Unknown versions throw instead of returning null; null comes only from the version
        // analyzers.
        return when (getQrCodeVersion(qrCodeParas)) {
            1 -> QrAnalyzerV1.getQRInterpreter(qrCodeParas, con)
            2 -> QrAnalyzerV2.getQRInterpreter(qrCodeParas, con)
            else -> {
                throw QrCodeFormatError("Conexo qr-code version not supported in CONEXO V1")
            }
        }
    }

    /**
     * checks version of conexo qr-code
     * @param qrCodeParas is shortened qr code string
     *
     * @return Integer representing QR code version
     */
    private fun getQrCodeVersion(qrCodeParas: String): Int {
        // The old format matches "v=0;" anywhere, the new one only as the prefix "v1;". The old
        // check runs first, so a string containing both gives 1.
        return when {
            qrCodeParas.indexOf("v=0;") != -1 -> 1 // old conexo qr-code version
            qrCodeParas.startsWith("v1;") -> 2 // new conexo qr-code version
            else -> -1
        }
    }
}
