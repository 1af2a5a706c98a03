/*
 * Fetches one manufacturer by ID over the given connection and parses the reply with Gson. It
 * returns null for a null or empty ID, an empty response, or an empty result array.
 */
package de.fenvora.conexoapplite.controller.handler.manufacturer

import com.google.gson.Gson
import de.fenvora.conexoapplite.controller.connection.IHttpsConnection
import de.fenvora.conexoapplite.controller.handler.BaseHandler
import de.fenvora.conexoapplite.model.manufacturer.Manufacturer
import de.fenvora.conexoapplite.model.util.EntityRequest

class ManufacturerHandler : BaseHandler() {

    fun requestManufacturer(manufacturerID: String?, con: IHttpsConnection): Manufacturer? {
        if (manufacturerID.isNullOrEmpty()) return null
        // The entity name and ID field come from the EntityRequest annotation on Manufacturer,
        // falling back to "manufacturer" and "id" when the annotation is absent; only the first
        // parsed match is returned.
        val entityAnnotation = Manufacturer::class.annotations.filterIsInstance<EntityRequest>().firstOrNull()
        val entityName = entityAnnotation?.entityName ?: "manufacturer"
        val idName = entityAnnotation?.entityID ?: "id"
        val json = con.requestData(entityName, idName, manufacturerID)
        if (json.isNullOrEmpty()) return null
        val entityJson = filterEntity(json)
        val manufacturerArray: Array<Manufacturer> = Gson().fromJson(entityJson, Array<Manufacturer>::class.java)
        return if (manufacturerArray.isNullOrEmpty()) null
        else manufacturerArray[0]
    }
}
