/*
 * Wraps a component ID and old-signature flag, returning the ID as the serial number and a
 * RetrofitHandler built from it with an empty second argument.
 */
package de.fenvora.conexoapplite.controller.util.qr

import de.fenvora.conexoapplite.controller.handler.IInfoHandler
import de.fenvora.conexoapplite.controller.handler.RetrofitHandler

class QrCodeInterpreterRetrofit(
    private val componentID: String,
    private val oldSignature: Boolean
) : IQrCodeInterpreter {

    override fun getInfoHandler(): IInfoHandler {
        return RetrofitHandler(componentID,"")
    }

    override fun getSerialNumber(): String {
        return componentID
    }

    override fun isOldSignature(): Boolean {
        return oldSignature
    }
}
