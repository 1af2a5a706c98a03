/*
 * Base64 AES key and IV that Gson fills from the fetched JSON.
 */
package de.fenvora.conexoapplite.controller.util.qr

class QrCodeSignature {
    var aesKey:String ?= null
    var aesIV:String ?= null
}
