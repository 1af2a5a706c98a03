/*
 * Declares the portal calls that the HttpsConnection object implements, so callers can depend on
 * this contract instead of on that object.
 */
package de.fenvora.conexoapplite.controller.connection

import de.fenvora.conexoapplite.controller.connection.model.ServerInfo
import de.fenvora.conexoapplite.model.exception.SyncException
import de.fenvora.conexoapplite.model.security.Authentification
import de.fenvora.conexoapplite.view.registration.RegistrationData

import java.io.InputStream

interface IHttpsConnection {
    fun login(url: String, user: String, pw: String): Authentification
    fun requestPortalInfo(): ServerInfo
    fun register(data: RegistrationData): Boolean
    fun requestDataWithReferences(entity: String, filterValue: String): String
    /**
     * The implementation returns null when the portal answers with any status other than HTTP 200.
     */
    fun startDocumentDownload(adr: String): InputStream?
    @Throws(SyncException::class)
    fun requestData(entity: String, filterAttribute: String, filterValue: String): String
    /**
     * Returns nothing; the implementation stores the parsed list of names in
     * Administration.entityList.
     */
    fun requestExportList()
    fun requestManufacturerSignature(manufacturerID:String):String
}
