/*
 * Exception subclass holding just the message passed to its constructor.
 */
package de.fenvora.conexoapplite.model.exception

class NoNetworkException (message: String) : Exception(message)
