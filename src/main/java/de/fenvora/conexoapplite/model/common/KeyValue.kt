package de.fenvora.conexoapplite.model.common

import com.google.gson.annotations.SerializedName
import de.fenvora.conexoapplite.model.persistence.MasterDataDomain
import de.fenvora.conexoapplite.model.util.EntityRequest
import java.io.Serializable

/**
 * type is a KeyValueType name; only CUSTOMER entries are shown.
 */
@EntityRequest(entityID = "id", entityName = "keyValue")
class KeyValue (

	@SerializedName("id")
	var id: String? = null,

	@SerializedName("key")
	var key: String? = null,

	@SerializedName("value")
	var value: String? = null,

	@SerializedName("type")
	var type: String? = null
) : MasterDataDomain(), Serializable
