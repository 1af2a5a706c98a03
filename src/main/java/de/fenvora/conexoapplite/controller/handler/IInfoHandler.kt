/*
 * Contract for loading data for a scan over a given connection, either plain or with references.
 * Both methods return nothing, so results travel through the passed UI_Info.
 */
package de.fenvora.conexoapplite.controller.handler

import de.fenvora.conexoapplite.IApp
import de.fenvora.conexoapplite.controller.connection.IHttpsConnection
import de.fenvora.conexoapplite.model.exception.SyncException
import java.io.UnsupportedEncodingException

interface IInfoHandler {
    fun requestData(uiInfo: UI_Info, con : IHttpsConnection, app : IApp)
    @Throws(SyncException::class, UnsupportedEncodingException::class, InterruptedException::class)
    fun requestDataWithReferences(uiInfo: UI_Info, con : IHttpsConnection, app : IApp)
}
