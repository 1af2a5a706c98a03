/*
 * Turns a '#'-separated QR payload into a component ID and checks the payload's short signature
 * against AES keys fetched for its manufacturer. getQRInterpreter reads the string from left to
 * right. Each helper returns the index where its field ends, and the next field starts one
 * character later. validateTrustedManufacturer encrypts the text before the last '#' with each key
 * through signData and compares five characters of the result. Format problems throw
 * QrCodeFormatError, and failed checks throw QrCodeValidationError.
 */
package de.fenvora.conexoapplite.controller.util.qr

import android.util.Base64
import com.google.gson.Gson
import de.fenvora.conexoapplite.controller.connection.HttpsConnection
import de.fenvora.conexoapplite.controller.connection.IHttpsConnection
import de.fenvora.conexoapplite.controller.util.FirebaseController
import de.fenvora.conexoapplite.model.exception.QrCodeFormatError
import de.fenvora.conexoapplite.model.exception.QrCodeValidationError
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object QrAnalyzerV2 {

    /**
     * Example: "X;ABCDEFGHIJ#3#12345#abcde" yields the ID "ABCDEFGHIJ00012345", signs
     * "X;ABCDEFGHIJ#3#12345" and checks that against "abcde".
     */
    fun getQRInterpreter(qrCodeParas:String, con:IHttpsConnection=HttpsConnection) : IQrCodeInterpreter{
        val manufacturerIDRes = getManufacturerID(qrCodeParas)
        val manufacturerIDIdx = manufacturerIDRes.first
        val manufacturerID = manufacturerIDRes.second

        val zeroesRes = getZeroesInID(manufacturerIDIdx+1,qrCodeParas)
        val numZeroes = zeroesRes.first
        val productIDIdx = zeroesRes.second+1

        val endProductIdIdx = qrCodeParas.indexOf('#',productIDIdx)
        if(endProductIdIdx == -1)
            throw QrCodeFormatError("Seriennummer nicht in QR Code enthalten")
        val productID = qrCodeParas.substring(productIDIdx,endProductIdIdx)

        // The signed body runs from the very start of the string, including any text before the
        // ';', up to but not including the '#' before the signature.
        val qrCodeBody= qrCodeParas.substring(0,endProductIdIdx)
        val signature = getSignature(endProductIdIdx,qrCodeParas)

        val manufacturerValidated =
            validateTrustedManufacturer(manufacturerID,signature,qrCodeBody,con)
        val componentID = """${manufacturerID}${numZeroes}${productID}"""
        return QrCodeInterpreterCustomSerial(componentID, manufacturerValidated)

    }

    private fun getManufacturerID(qrCodeParas: String) : Pair<Int,String>{
        // Without a ';', indexOf gives -1, so the ID is read from index 0; a missing '#' makes the
        // length check fail.
        val idBeginIdx = qrCodeParas.indexOf(';',0)+1
        val idEndIdx = qrCodeParas.indexOf('#',idBeginIdx)
        if(idEndIdx-idBeginIdx != 10)
            throw QrCodeFormatError("Manufacturer ID nicht in QR Code enthalten")
        val manufacturerID = qrCodeParas.substring(idBeginIdx,idEndIdx)
        return Pair(idEndIdx,manufacturerID)
    }

    private fun getZeroesInID(startIdx: Int, qrCodeParas: String) : Pair<String,Int>{
        var numZeroes = ""
        val endIdx = qrCodeParas.indexOf('#',startIdx)
        if(endIdx == -1)
            throw QrCodeFormatError("Anzahl der Nullen nicht in QR Code enthalten")
        // A non-numeric count throws NumberFormatException rather than QrCodeFormatError; a count
        // of zero or less gives an empty string because 1..n is then empty.
        val numZeroesInt = Integer.parseInt(qrCodeParas.substring(startIdx,endIdx))
        for (i in 1..numZeroesInt){
            numZeroes +="0"
        }
        return Pair(numZeroes,endIdx)
    }

    private fun getSignature(lastIdx:Int, qrCodeParas: String) : String{
        // Exactly five characters must follow the '#' at lastIdx, so any extra trailing text is
        // rejected.
        if(qrCodeParas.length-(lastIdx+1) != 5)
            throw QrCodeFormatError("QR Code signature size invalid")
        return qrCodeParas.substring(lastIdx+1)
    }

    private fun validateTrustedManufacturer(manufacturerID: String, signature: String,
                                            contentToSign: String, con: IHttpsConnection) :Boolean{
        try {
            var certsString = con.requestManufacturerSignature(manufacturerID)
            //wrap a single JSON object into a JSON array to be usable by GSON
            if(certsString != null && certsString.indexOf("[",0) == -1)
                certsString = "[\n" + certsString + "\n]"
            val certs = Gson().
                        fromJson(certsString, Array<QrCodeSignature>::class.java)
            // If no key matches, the loop ends and the error after the catch is thrown. A body
            // shorter than 16 UTF-8 bytes encrypts to one block, which is 24 Base64 characters, so
            // reading index 31 fails and ends in the catch.
            for (certIdx in certs.indices) {
                val encryptedData = signData(contentToSign,certs[certIdx])

                // the signature consists of selected characters of the encrypted QR code body
                if (encryptedData[23] == signature[0] && encryptedData[31] == signature[1] &&
                    encryptedData[32] == signature[2] && encryptedData[35] == signature[3] &&
                    encryptedData[39] == signature[4])
                    // a match with any key but the first one marks an old signature
                    return certIdx!=0
            }
        }catch (e:Exception){
            // Any failure here, from the request, the JSON, a missing IV or a short ciphertext, is
            // reported and rethrown as a validation error.
            FirebaseController.sendCrashlyticsException(e)
            throw QrCodeValidationError("Hersteller konnte nicht validiert werden")
        }

        throw QrCodeValidationError("QR Code Signatur fehlerhaft")
    }

    private fun signData(data: String, signature: QrCodeSignature): String {
        // aesIV!! throws when the JSON lacks an IV; validateTrustedManufacturer catches it.
        val iv = Base64.decode(signature.aesIV!!,Base64.DEFAULT)
        val secretKey = Base64.decode(signature.aesKey,Base64.DEFAULT)
        val secretKeySpec = SecretKeySpec(secretKey, "AES")
        val ivParameterSpec = IvParameterSpec(iv)

        val cipher: Cipher = Cipher.getInstance("AES/CBC/PKCS5Padding") // Set to CBC

        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec)
        val input = data.toByteArray(Charsets.UTF_8)

        // The same key, IV and body always give the same output, so fixed character positions can
        // be compared; NO_WRAP keeps line breaks from shifting them.
        return Base64.encodeToString(cipher.doFinal(input),Base64.NO_WRAP)

    }
}
