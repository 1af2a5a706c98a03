/*
 * Refreshes a set of key-value entries by asking the connection for each one by its id, one
 * request per entry. The entity name and id attribute come from an EntityRequest annotation on
 * KeyValue if there is one, otherwise from fixed defaults.
 */
package de.fenvora.conexoapplite.controller.handler.common

import com.google.gson.Gson
import de.fenvora.conexoapplite.controller.connection.IHttpsConnection
import de.fenvora.conexoapplite.controller.handler.BaseHandler
import de.fenvora.conexoapplite.model.common.KeyValue
import de.fenvora.conexoapplite.model.util.EntityRequest

class KeyValueHandler : BaseHandler() {

    @Throws(Exception::class)
    fun requestKeyValues(keyValues: Array<KeyValue>?, con: IHttpsConnection): Array<KeyValue>? {
        // A null or empty input gives null, while an input whose requests all come back empty
        // gives an empty array instead.
        if (keyValues.isNullOrEmpty()) return null

        val gson = Gson()
        val tmpList = ArrayList<KeyValue>()
        for (kv in keyValues) {
            val annotations = KeyValue::class.annotations
            val kvAnnotation = annotations.filterIsInstance<EntityRequest>().firstOrNull()
            val entityName = kvAnnotation?.entityName ?: "keyValue"
            val entityID = kvAnnotation?.entityID ?: "id"
            // A null id throws here and aborts the whole batch, discarding entries already
            // fetched.
            val json = con.requestData(entityName, entityID, kv.id!!)
            if (!json.isNullOrEmpty()) {
                val kvList = gson.fromJson(filterEntity(json), Array<KeyValue>::class.java)
                // Only the first parsed entity of each response is kept, so each input entry adds
                // at most one result.
                if (!kvList.isNullOrEmpty()) tmpList.add(kvList[0])
            }
        }
        return tmpList.toTypedArray()
    }
}
