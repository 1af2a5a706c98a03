package de.fenvora.conexoapplite.controller.util.qr

import de.fenvora.conexoapplite.controller.handler.IInfoHandler

/**
 * QrAnalyzerV1 builds one implementation per QR code type from the serial and a key flag.
 */
interface IQrCodeInterpreter {

    /**
     * @return Infohandler
     */
    fun getInfoHandler(): IInfoHandler

    /**
     * Gets the serial number of a QR-Code
     *
     * @return serial number
     */
    fun getSerialNumber(): String

    fun isOldSignature(): Boolean
}
