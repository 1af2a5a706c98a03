/*
 * Wraps the portal details into a single server description value.
 */
package de.fenvora.conexoapplite.controller.connection.model

data class ServerInfo(
    val portal: PortalInfo)
