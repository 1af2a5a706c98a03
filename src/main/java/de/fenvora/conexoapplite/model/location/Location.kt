package de.fenvora.conexoapplite.model.location

import com.google.gson.annotations.SerializedName
import de.fenvora.conexoapplite.model.persistence.MasterDomain
import de.fenvora.conexoapplite.model.util.EntityRequest
import java.io.Serializable

/**
 * One level of the location hierarchy; parentLocation leads towards the root.
 */
@EntityRequest(entityID = "id", entityName = "location")
class Location (

	@SerializedName("id")
	var id: String? = null,

	@SerializedName("name")
	var name: String? = null,

	@SerializedName("parentLocation")
	var parentLocation: Location? = null
) : MasterDomain(), Serializable
