/*
 * Message-only Exception that pins its serialVersionUID for Java serialization.
 */
package de.fenvora.conexoapplite.model.exception

class TooManyEpcException(text: String) : Exception(text) {

    companion object {

        private const val serialVersionUID = -326064814972325675L
    }
}
