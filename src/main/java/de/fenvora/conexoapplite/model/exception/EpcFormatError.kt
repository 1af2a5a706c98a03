/*
 * Exception subclass that carries only a message and adds no state.
 */
package de.fenvora.conexoapplite.model.exception

class EpcFormatError(msg: String) : Exception(msg)
