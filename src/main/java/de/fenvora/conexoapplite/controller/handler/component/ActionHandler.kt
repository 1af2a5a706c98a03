/*
 * Loads the actions linked either to a component or to a tagged location. Both public entry points
 * turn a null or empty id into null and then share one query that filters the action entity by an
 * attribute name. The string passed as that attribute decides which relation is matched.
 */
package de.fenvora.conexoapplite.controller.handler.component

import com.google.gson.Gson
import de.fenvora.conexoapplite.controller.connection.IHttpsConnection
import de.fenvora.conexoapplite.controller.handler.BaseHandler
import de.fenvora.conexoapplite.model.component.Action
import de.fenvora.conexoapplite.model.util.EntityRequest

class ActionHandler : BaseHandler() {

    @Throws(Exception::class)
    fun requestActionsForComponent(
        componentID: String?,
        con: IHttpsConnection
    ): Array<Action>? {
        if (componentID.isNullOrEmpty()) return null

        return requestActions("component", componentID, con)
    }

    @Throws(Exception::class)
    fun requestActionsForTaggedLocation(
        taggedLocationID: String?,
        con: IHttpsConnection
    ): Array<Action>? {
        if (taggedLocationID.isNullOrEmpty()) return null

        return requestActions("taggedLocation", taggedLocationID, con)
    }

    @Throws(Exception::class)
    private fun requestActions(filterAttr: String, filterVal: String, con: IHttpsConnection): Array<Action>? {
        val annotations = Action::class.annotations
        val actionAnnotation = annotations.filterIsInstance<EntityRequest>().firstOrNull()
        val entityName = actionAnnotation?.entityName ?: "action"
        // The second argument is the attribute to filter on, not an id field, and the whole parsed
        // array is returned rather than only its first element.
        val result: String? = con.requestData(entityName, filterAttr, filterVal)

        // A null or empty response gives null, so callers must handle null as well as an empty
        // array.
        if (result.isNullOrEmpty()) return null

        val json = filterEntity(result)
        val gson = Gson()
        return gson.fromJson(json, Array<Action>::class.java)
    }
}
