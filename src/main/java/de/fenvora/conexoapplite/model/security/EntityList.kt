/*
 * Wraps an array of entity names, which stays empty until assigned.
 */
package de.fenvora.conexoapplite.model.security

class EntityList {
    var entities: Array<String> = emptyArray()
}
