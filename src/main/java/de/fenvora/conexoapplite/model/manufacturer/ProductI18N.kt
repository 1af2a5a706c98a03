/*
 * Holds one language variant of a product's descriptions as Gson maps it from JSON: three
 * description strings and a language string. The product field links back to a Product, which
 * holds these entries in its productI18Ns array.
 */
package de.fenvora.conexoapplite.model.manufacturer

import com.google.gson.annotations.SerializedName
import de.fenvora.conexoapplite.model.persistence.MasterDataDomain
import de.fenvora.conexoapplite.model.util.EntityRequest
import java.io.Serializable

/**
 * Product reads an array of these from the JSON key "i18Ns".
 */
@EntityRequest(entityID = "id", entityName = "productI18N")
class ProductI18N (

	@SerializedName("id")
	var id: String? = null,

	@SerializedName("articleDescriptionL")
	var articleDescriptionL: String? = null,

	@SerializedName("articleDescriptionM")
	var articleDescriptionM: String? = null,

	@SerializedName("articleDescriptionS")
	var articleDescriptionS: String? = null,

	@SerializedName("language")
	var language: String? = null,

	@SerializedName("product")
	var product: Product? = null
) : MasterDataDomain(), Serializable
