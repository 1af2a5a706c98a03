package de.fenvora.conexoapplite.controller.util.qr

import com.google.gson.Gson

import de.fenvora.conexoapplite.controller.connection.HttpsConnection
import de.fenvora.conexoapplite.controller.connection.IHttpsConnection
import de.fenvora.conexoapplite.controller.util.FirebaseController
import de.fenvora.conexoapplite.model.exception.QrCodeFormatError
import de.fenvora.conexoapplite.model.exception.QrCodeValidationError

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Klasse zum holen und aufbereiten von Informationen, die an das Conexo Backend gesendet werden
 *
 * Es handelt sich nur um die Bearbeitung von QR Codes der alten Version (v=0).
 */
object QrAnalyzerV1 {

    /**
     * Erzeugt den passenden Interpreter für die Parameter eines QR Codes
     *
     * Der Hersteller wird dabei validiert.
     *
     * @throws QrCodeFormatError wenn ein benötigter Parameter fehlt
     * @throws QrCodeValidationError wenn der Hersteller nicht validiert werden konnte
     *
     * @param qrCodeParas Parameterteil des QR Codes
     * @param con Verbindung für die Validierung des Herstellers
     */
    fun getQRInterpreter(qrCodeParas: String, con: IHttpsConnection = HttpsConnection ): IQrCodeInterpreter? {
        // Parameter "e" must exist and be numeric, otherwise this throws before anything else is
        // read.
        val qrCodeType = getPartition(qrCodeParas)

        val serial = getPara("i", qrCodeParas)
        val manufacturerId = getPara("m", qrCodeParas)

        // Only trusted manufacturers are checked by signature over the connection; every other
        // type must carry the fixed manufacturer ID and counts as the first key.
        val keyUsedIsSecond: Boolean = when (qrCodeType) {
            QR_CODE_TYPE_TRUSTED_MANUFACTURER -> {
                validateTrustedManufacturer(qrCodeParas, manufacturerId, con)
            }
            else -> {
                validateManufacturerBraneto(manufacturerId)
               false
            }
        }

        // An unknown "e" value still passes the ID check above and then yields null.
        return when (qrCodeType){
            QR_CODE_TYPE_TRUSTED_MANUFACTURER -> QrCodeInterpreterCustomSerial(serial, keyUsedIsSecond)
            QR_CODE_TYPE_TAGGED_LOCATION -> QrCodeInterpreterLocation(serial, keyUsedIsSecond)
            QR_CODE_TYPE_RETROFIT -> QrCodeInterpreterRetrofit(serial, keyUsedIsSecond)
            QR_CODE_TYPE_COMPONENT -> QrCodeInterpreterBranetoProduct(serial, keyUsedIsSecond)
                else -> null
        }
    }

    /**
     * The first occurrence of "$paraID=" anywhere in the string is used, even inside a longer key
     * or a value.
     */
    private fun getPara(paraID: String, paras: String): String {
        val paraStart = paras.indexOf("$paraID=")
        if (paraStart == -1) throw QrCodeFormatError("Para $paraID nicht in QR Code enthalten")

        var paraEnd = paras.indexOf(';', paraStart)
        if (paraEnd == -1) paraEnd = paras.length // last para does not have semicolon

        // The offset 2 skips the ID and '=', so paraID must be one character; "i=123;m=X" with "i"
        // gives "123".
        return paras.substring(paraStart + 2, paraEnd)
    }

    private fun getPartition(paras: String): Int {
        return getPara("e", paras).toInt()
    }

    private fun validateManufacturerBraneto(manufacturerID: String) {
        if (manufacturerID.isEmpty()) throw QrCodeFormatError("Keine Hersteller ID in QR Code ")
        if (manufacturerID != "DEGEMU2015") throw QrCodeValidationError("Hersteller nicht DEGEMU2015")
    }

    /**
     * Checks the QR code signature against the keys of the manufacturer
     *
     * @return true if a key other than the first one matched
     */
    @Deprecated(message = "Wird zukünftig über digitalLink abgehandelt")
    private fun validateTrustedManufacturer(paras: String, manufacturerID: String, con: IHttpsConnection): Boolean {
        val signature = getPara("k", paras)
        val dataToSign = getContentToSign(paras)
        try {
            val keysJson = con.requestManufacturerSignature(manufacturerID)
            // A single JSON object without '[' is wrapped in an array so Gson always parses an
            // array.
            val keysJsonArray = if (keysJson != null && keysJson.indexOf("[") == -1) "[\n$keysJson\n]" else keysJson
            val gson = Gson()
            val keys: Array<QrCodeSignature> = gson.fromJson(keysJsonArray,  Array<QrCodeSignature>::class.java)

            // Keys are tried in order; the index of the first match sets the flag, so key order
            // matters.
            for (i in keys.indices)
                if (signData(dataToSign, keys[i]) == signature)
                    return i > 0
        } catch (e: Exception) {
            FirebaseController.sendCrashlyticsException(e)
            throw QrCodeValidationError("Hersteller konnte nicht validiert werden")
        }
        // Reached only when no key produced the signature; failures inside the try are reported
        // and rethrown above.
        throw QrCodeValidationError("QR Code Signatur fehlerhaft")
    }

    /**
     * The data is AES-CBC encrypted with the manufacturer's key and IV, and the Base64 text
     * without line breaks is compared to parameter k. A null aesIV throws.
     */
    private fun signData(data: String, signature: QrCodeSignature): String {
        val ivAES = android.util.Base64.decode(signature.aesIV!!, android.util.Base64.DEFAULT)
        val keyAES = android.util.Base64.decode(signature.aesKey, android.util.Base64.DEFAULT)
        val secretKey = SecretKeySpec(keyAES, "AES")
        val ivAESSpec = IvParameterSpec(ivAES)
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivAESSpec)
        val cipherText = cipher.doFinal(data.toByteArray())
        return android.util.Base64.encodeToString(cipherText, android.util.Base64.NO_WRAP)
    }

    /**
     * Signed content is everything before the first "k=", including the trailing ';':
     * "e=4;m=X;k=..." signs "e=4;m=X;".
     */
    private fun getContentToSign(paras: String): String {
        val endOfDataToSign = paras.indexOf("k=")
        if (endOfDataToSign == -1) throw QrCodeFormatError("Para k nicht in QR Code enthalten")
        return paras.substring(0, endOfDataToSign)
    }

    private const val QR_CODE_TYPE_COMPONENT = 0
    private const val QR_CODE_TYPE_TAGGED_LOCATION = 1
    private const val QR_CODE_TYPE_RETROFIT = 2
    private const val QR_CODE_TYPE_TRUSTED_MANUFACTURER = 4
}
