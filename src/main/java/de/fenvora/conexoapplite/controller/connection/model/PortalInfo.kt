/*
 * Immutable value record of a portal's name, version, database version and timestamp.
 */
package de.fenvora.conexoapplite.controller.connection.model

data class PortalInfo(
    val name : String,
    val version : String,
    val versionDatabase: String,
    val timestamp: String)
