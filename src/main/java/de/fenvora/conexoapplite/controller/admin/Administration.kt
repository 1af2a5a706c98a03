package de.fenvora.conexoapplite.controller.admin

import de.fenvora.conexoapplite.controller.connection.model.PortalVersion
import de.fenvora.conexoapplite.model.security.Authentification

object Administration { // handling of data or application state
    // user informations entered by user
    var user: String = ""
    var pw: String = ""
    var portalURL: String = ""

    // entity-list of user
    var entityList: Array<String>? = null

    // connection between app and portal
    var authentification: Authentification? = null
    /**
     * Stays UNKNOWN until the portal version has been determined.
     */
    var portalVersion: PortalVersion =  PortalVersion.UNKNOWN

    // admin-relevants
    var deviceID: String = ""

}
