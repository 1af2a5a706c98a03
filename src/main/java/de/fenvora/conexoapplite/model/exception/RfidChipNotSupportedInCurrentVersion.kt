/*
 * Message-only Exception; its type is the only information beyond the text.
 */
package de.fenvora.conexoapplite.model.exception

class RfidChipNotSupportedInCurrentVersion(msg: String) : Exception(msg)
