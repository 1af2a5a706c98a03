/*
 * Exception subclass that carries only its message and nothing else.
 */
package de.fenvora.conexoapplite.model.exception

class QrCodeValidationError(msg: String) : Exception(msg)
