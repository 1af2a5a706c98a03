/*
 * Looks up a component by a scanned digital link text and hands the response to the shared
 * component parsing. Only the reference-including request is supported; the plain one throws.
 * Empty text or an empty response marks uiInfo as NO_DATA without parsing anything.
 */
package de.fenvora.conexoapplite.controller.handler.component

import de.fenvora.conexoapplite.IApp
import de.fenvora.conexoapplite.controller.connection.IHttpsConnection
import de.fenvora.conexoapplite.controller.handler.InfoState
import de.fenvora.conexoapplite.controller.handler.UI_Info
import de.fenvora.conexoapplite.model.component.Component
import de.fenvora.conexoapplite.model.exception.SyncException
import de.fenvora.conexoapplite.model.util.EntityRequest
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

class ComponentHandlerDigitalLink(private val text: String) : ComponentBaseHandler() {

    /**
     * This handler only supports the reference-including request; the plain variant always throws.
     */
    override fun requestData(
        uiInfo: UI_Info,
        con: IHttpsConnection,
        app: IApp
    ) {
        throw Exception("Function not supported")
    }

    @Throws(SyncException::class, UnsupportedEncodingException::class, InterruptedException::class)
    override fun requestDataWithReferences(uiInfo: UI_Info, con: IHttpsConnection, app: IApp) {
        // Empty text is rejected before any request, so no request goes out with an empty
        // digitalLink parameter.
        if (text.isEmpty()) {
            uiInfo.infoState = InfoState.NO_DATA
            return
        }
        val annotations = Component::class.annotations
        val componentAnnotation = annotations.filterIsInstance<EntityRequest>().firstOrNull()
        // The text is URL-encoded as UTF-8 so that reserved characters survive as one parameter
        // value. For example, "a b/c" becomes digitalLink=a+b%2Fc.
        val paramDigitalLink = "digitalLink=" + URLEncoder.encode(text, StandardCharsets.UTF_8.toString())
        // Without an EntityRequest annotation on Component, the entity name falls back to
        // "component".
        val entityName = componentAnnotation?.entityName ?: "component"
        val result: String? = con.requestDataWithReferences(entityName, paramDigitalLink)

        if (result.isNullOrEmpty()) {
            uiInfo.infoState = InfoState.NO_DATA
            return
        }
        // From here on, createComponentFromJSON sets the final infoState, including NO_DATA if
        // parsing fails or the product is missing.
        super.createComponentFromJSON(result, uiInfo, con, app)
    }
}
