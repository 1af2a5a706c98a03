/*
 * Fetches the trusted attributes of a component or a product, then refreshes each attribute's
 * localized keys and values with one request per entry. The two public methods differ only in the
 * filter attribute they pass to requestAttributeData. Both turn an empty ID into null and catch
 * any exception from the whole chain, reporting it through FirebaseController, logging it and
 * returning null. The private refresh methods replace each attribute's key and value arrays with
 * the freshly fetched entries.
 */
package de.fenvora.conexoapplite.controller.handler.manufacturer

import com.google.gson.Gson
import de.fenvora.conexoapplite.controller.connection.IHttpsConnection
import de.fenvora.conexoapplite.controller.handler.BaseHandler
import de.fenvora.conexoapplite.controller.util.FirebaseController
import de.fenvora.conexoapplite.model.manufacturer.TrustedAttribute
import de.fenvora.conexoapplite.model.manufacturer.TrustedAttributeKeyI18N
import de.fenvora.conexoapplite.model.manufacturer.TrustedAttributeValueI18N
import de.fenvora.conexoapplite.model.util.EntityRequest
import de.fenvora.conexoapplite.view.util.LogFunction

class TrustedAttributeHandler : BaseHandler() {

    fun requestTrustedAttributesForComponent(
        componentID: String,
        con: IHttpsConnection,
    ): Array<TrustedAttribute>? {
        if (componentID.isEmpty()) return null
        try {
            return requestAttributeData("component", componentID, con)
        } catch (e: Exception) {
            FirebaseController.sendCrashlyticsException(e)
            LogFunction.logText("AttributeHandler", e)
            return null
        }
    }

    fun requestTrustedAttributesForProduct(
        productID: String,
        con: IHttpsConnection,
    ): Array<TrustedAttribute>? {
        if (productID.isEmpty()) return null
        try {
            return requestAttributeData("product", productID, con)
        } catch (e: Exception) {
            FirebaseController.sendCrashlyticsException(e)
            LogFunction.logText("AttributeHandler", e)
            return null
        }
    }

    /**
     * Returns null for an empty response and passes a null or empty parsed array back unchanged,
     * without refreshing anything. For 2 attributes with 3 keys and 1 value each, this makes 1 + 2
     * × (3 + 1) = 9 requests.
     */
    private fun requestAttributeData(
        filterAttribute: String,
        filterValue: String,
        con: IHttpsConnection,
    ): Array<TrustedAttribute>? {
        val gson = Gson()
        val entityAnnotation =
            TrustedAttribute::class.annotations.filterIsInstance<EntityRequest>()
                .firstOrNull()
        val entityName = entityAnnotation?.entityName ?: "trustedAttribute"
        val jsonString = con.requestData(entityName, filterAttribute, filterValue)
        if (jsonString.isNullOrEmpty()) return null
        val entityJson = filterEntity(jsonString)
        val attributeArray = gson.fromJson(entityJson, Array<TrustedAttribute>::class.java)
        if (attributeArray.isNullOrEmpty()) return attributeArray
        for (attribute in attributeArray) {
            attribute.trustedAttributeKeysI18N =
                refreshTrustedAttributeKeys(attribute.trustedAttributeKeysI18N, con)
            attribute.trustedAttributeValuesI18N =
                refreshTrustedAttributeValues(attribute.trustedAttributeValuesI18N, con)
        }
        return attributeArray
    }

    /**
     * Returns null, not an empty array, when there are no keys. Keys whose request yields no data
     * or an empty result are dropped, so the returned array can be shorter than the input. A null
     * key ID throws, and the public methods catch that and discard the whole result.
     */
    private fun refreshTrustedAttributeKeys(
        keys: Array<TrustedAttributeKeyI18N>?,
        con: IHttpsConnection,
    ): Array<TrustedAttributeKeyI18N>? {
        if (keys.isNullOrEmpty()) return null
        val gson = Gson()
        val keysList = mutableListOf<TrustedAttributeKeyI18N>()
        for (key in keys) {
            // The annotation lookup runs once per key, but each pass yields the same entity name
            // and ID field.
            val entityAnnotation =
                TrustedAttributeKeyI18N::class.annotations.filterIsInstance<EntityRequest>()
                    .firstOrNull()
            val entityName = entityAnnotation?.entityName ?: "trustedAttributeKeyI18N"
            val idName = entityAnnotation?.entityID ?: "id"
            val json = con.requestData(entityName, idName, key.id!!)
            if (json.isNullOrEmpty()) continue
            val entityJson = filterEntity(json)
            val attributeArray: Array<TrustedAttributeKeyI18N> =
                gson.fromJson(entityJson, Array<TrustedAttributeKeyI18N>::class.java)
            if (!attributeArray.isNullOrEmpty()) keysList.add(attributeArray[0])
        }
        return keysList.toTypedArray()
    }

    /**
     * Mirrors refreshTrustedAttributeKeys for the value entries, keeping only the first parsed
     * match per value ID and returning null for a null or empty input.
     */
    private fun refreshTrustedAttributeValues(
        values: Array<TrustedAttributeValueI18N>?,
        con: IHttpsConnection,
    ): Array<TrustedAttributeValueI18N>? {
        if (values.isNullOrEmpty()) return null
        val gson = Gson()
        val valuesList = mutableListOf<TrustedAttributeValueI18N>()
        for (value in values) {
            val entityAnnotation =
                TrustedAttributeValueI18N::class.annotations.filterIsInstance<EntityRequest>()
                    .firstOrNull()
            val entityName = entityAnnotation?.entityName ?: "trustedAttributeValueI18N"
            val idName = entityAnnotation?.entityID ?: "id"
            val json = con.requestData(entityName, idName, value.id!!)
            if (json.isNullOrEmpty()) continue
            val entityJson = filterEntity(json)
            val attributeArray: Array<TrustedAttributeValueI18N> =
                gson.fromJson(entityJson, Array<TrustedAttributeValueI18N>::class.java)
            if (!attributeArray.isNullOrEmpty()) valuesList.add(attributeArray[0])
        }
        return valuesList.toTypedArray()
    }
}
