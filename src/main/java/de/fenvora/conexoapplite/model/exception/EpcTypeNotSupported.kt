/*
 * Message-only Exception; callers tell it apart by its type alone.
 */
package de.fenvora.conexoapplite.model.exception

class EpcTypeNotSupported(msg: String) : Exception(msg)
