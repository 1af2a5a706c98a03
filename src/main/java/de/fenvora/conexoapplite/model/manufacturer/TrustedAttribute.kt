/*
 * Models one trusted attribute value with two integer priorities and arrays of key and value
 * translations, as Gson maps them from JSON. An instance can point to both a Component and a
 * Product.
 */
package de.fenvora.conexoapplite.model.manufacturer

import com.google.gson.annotations.SerializedName
import de.fenvora.conexoapplite.model.component.Component
import de.fenvora.conexoapplite.model.persistence.MasterDataDomain
import de.fenvora.conexoapplite.model.util.EntityRequest
import java.io.Serializable

/**
 * Product holds these in its trustedAttributes array, and the product field here points back to a
 * Product, so the two types can reference each other.
 */
@EntityRequest(entityID = "id", entityName = "trustedAttribute")
class TrustedAttribute (

	@SerializedName("id")
	var id: String? = null,

	@SerializedName("value")
	var value: String? = null,

	@SerializedName("prioInOverview")
	var prioInOverview: Int? = null,

	@SerializedName("prioInCmp")
	var prioInCmp: Int? = null,

	@SerializedName("trustedAttributeKeysI18N")
	var trustedAttributeKeysI18N: Array<TrustedAttributeKeyI18N>? = null,

	@SerializedName("trustedAttributeValuesI18N")
	var trustedAttributeValuesI18N: Array<TrustedAttributeValueI18N>? = null,

	@SerializedName("component")
	var component: Component? = null,

	@SerializedName("product")
	var product: Product? = null
) : MasterDataDomain(), Serializable
