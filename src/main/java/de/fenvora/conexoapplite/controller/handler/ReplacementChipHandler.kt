/*
 * Looks up an RFID chip's data by asking a component handler first and falling back to a location
 * handler when that yields no data. Both methods share one rule: a data-not-available
 * SyncException becomes NO_DATA and the lookup continues. Any other SyncException becomes
 * CONNECTION_ERROR, with the exception stored on the UI_Info, and the lookup stops.
 */
package de.fenvora.conexoapplite.controller.handler

import de.fenvora.conexoapplite.IApp
import de.fenvora.conexoapplite.controller.connection.IHttpsConnection
import de.fenvora.conexoapplite.controller.handler.component.ComponentHandler
import de.fenvora.conexoapplite.controller.handler.location.LocationHandler
import de.fenvora.conexoapplite.model.exception.SyncException
import java.io.UnsupportedEncodingException

class ReplacementChipHandler : IInfoHandler {

    /**
     * Nullable only in declaration; each constructor assigns both fields, which makes the !!
     * dereferences below hold.
     */
    private var componentHandler: IInfoHandler?
    private var locationHandler : IInfoHandler?

    constructor(componentHandler: IInfoHandler,
                locationHandler: IInfoHandler, id: String, epc : String) : this(id, epc) {
        // The delegated this(id, epc) call has already built default handlers; they are replaced
        // here, so injected handlers win.
        this.componentHandler = componentHandler
        this.locationHandler = locationHandler
    }

    constructor (id: String, epc : String) : super() {
        componentHandler = ComponentHandler(id, epc)
        locationHandler = LocationHandler(id, epc)
    }

    @Throws(SyncException::class, UnsupportedEncodingException::class, InterruptedException::class)
    override fun requestDataWithReferences(uiInfo: UI_Info, con: IHttpsConnection, app : IApp) {
        try {
            componentHandler!!.requestDataWithReferences(uiInfo, con, app)
        } catch (ex : SyncException) {
            // Not an error for the chip: mark NO_DATA and fall through so the location lookup
            // still runs.
            if (ex.reason == SyncException.REASON_DATA_NOT_AVAILABLE) {
                uiInfo.infoState = InfoState.NO_DATA
            } else {
                uiInfo.infoState = InfoState.CONNECTION_ERROR
                uiInfo.exception = ex
                return
            }
        }

        // continue with tagged location if no component assigned to rfid chip

        if (uiInfo.infoState != InfoState.DATA_AVAILABLE) {
            locationHandler!!.requestDataWithReferences(uiInfo, con, app)
        }
    }

    override fun requestData(uiInfo: UI_Info, con: IHttpsConnection, app : IApp) {
        try {
            componentHandler!!.requestData(uiInfo, con, app)
        } catch (ex : SyncException) {
            if (ex.reason == SyncException.REASON_DATA_NOT_AVAILABLE) {
                uiInfo.infoState = InfoState.NO_DATA
            } else {
                uiInfo.infoState = InfoState.CONNECTION_ERROR
                uiInfo.exception = ex
                return
            }
        }

        if (uiInfo.infoState != InfoState.DATA_AVAILABLE) {
            locationHandler!!.requestData(uiInfo, con, app)
        }
    }
}
