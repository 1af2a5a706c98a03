/*
 * Holds the outcome of one scan request: identifier, data type, state, payload and caught
 * exception.
 */
package de.fenvora.conexoapplite.controller.handler

import java.io.Serializable

class UI_Info : Serializable {
    var conexoID: String? = null
    var dataType = DataType.UNKNOWN
    var infoState = InfoState.UNKNOWN
    var content: Any? = null
    var exception :Exception? = null
}
