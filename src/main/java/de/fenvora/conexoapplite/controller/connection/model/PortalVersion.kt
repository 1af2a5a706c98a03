/*
 * Enumerates the portal generations a connection can be classified as, including UNKNOWN.
 */
package de.fenvora.conexoapplite.controller.connection.model

enum class PortalVersion {
    UNKNOWN,
    PORTAL_V1,
    PORTAL_V2
}
