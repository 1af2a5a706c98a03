package de.fenvora.conexoapplite.model.manufacturer

import com.google.gson.annotations.SerializedName
import de.fenvora.conexoapplite.model.persistence.MasterDataDomain
import de.fenvora.conexoapplite.model.util.EntityRequest
import java.io.Serializable

/**
 * Localized title of a trusted attribute's key; businessId names the attribute independent of the
 * language.
 */
@EntityRequest(entityID = "id", entityName = "trustedAttributeKeyI18N")
class TrustedAttributeKeyI18N (

	@SerializedName("id")
	var id: String? = null,

	@SerializedName("language")
	var language: String? = null,

	@SerializedName("title")
	var title: String? = null,

	@SerializedName("businessId")
	var businessId: String? = null
) : MasterDataDomain(), Serializable
