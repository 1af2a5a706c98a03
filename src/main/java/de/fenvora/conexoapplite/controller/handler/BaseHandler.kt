/*
 * Cuts a JSON text down to its outermost bracketed array, brackets included.
 */
package de.fenvora.conexoapplite.controller.handler

abstract class BaseHandler() {
    fun filterEntity(json: String) : String {
        return json.substring(json.indexOf('['), json.lastIndexOf(']') + 1)
    }
}
