/*
 * Exception subclass that wraps only the given message.
 */
package de.fenvora.conexoapplite.model.exception

class TidFormatError(msg: String) : Exception(msg)
