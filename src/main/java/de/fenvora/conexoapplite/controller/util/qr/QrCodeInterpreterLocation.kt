/*
 * Wraps a location ID and old-signature flag, returning the ID as the serial number and a
 * LocationHandler built from it with an empty second argument.
 */
package de.fenvora.conexoapplite.controller.util.qr

import de.fenvora.conexoapplite.controller.handler.IInfoHandler
import de.fenvora.conexoapplite.controller.handler.location.LocationHandler

class QrCodeInterpreterLocation(
    private val locationID: String,
    private val oldSignature: Boolean):IQrCodeInterpreter {
    override fun getInfoHandler(): IInfoHandler {
        return LocationHandler(locationID,"")
    }

    override fun getSerialNumber(): String {
        return locationID
    }

    override fun isOldSignature(): Boolean {
        return oldSignature
    }
}
