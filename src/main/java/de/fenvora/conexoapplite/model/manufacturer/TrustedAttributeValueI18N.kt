/*
 * Holds the title of a trusted attribute's value in one language, keyed by id. Unlike
 * TrustedAttributeKeyI18N, it carries no businessId, only language and title.
 */
package de.fenvora.conexoapplite.model.manufacturer

import com.google.gson.annotations.SerializedName
import de.fenvora.conexoapplite.model.persistence.MasterDataDomain
import de.fenvora.conexoapplite.model.util.EntityRequest
import java.io.Serializable

@EntityRequest(entityID = "id", entityName = "trustedAttributeValueI18N")
class TrustedAttributeValueI18N (

	@SerializedName("id")
	var id: String? = null,

	@SerializedName("language")
	var language: String? = null,

	@SerializedName("title")
	var title: String? = null
) : MasterDataDomain(), Serializable
