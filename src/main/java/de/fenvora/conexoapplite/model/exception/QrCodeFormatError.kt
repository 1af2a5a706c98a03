/*
 * Message-only Exception subclass with no extra fields or behaviour.
 */
package de.fenvora.conexoapplite.model.exception

class QrCodeFormatError(msg: String) : Exception(msg)
