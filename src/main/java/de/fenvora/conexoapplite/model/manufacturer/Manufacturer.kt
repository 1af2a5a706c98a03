/*
 * Manufacturer entity keyed by id that holds only a name. Both fields default to null, so Gson can
 * build it through the generated no-argument constructor.
 */
package de.fenvora.conexoapplite.model.manufacturer

import com.google.gson.annotations.SerializedName
import de.fenvora.conexoapplite.model.persistence.MasterDataDomain
import de.fenvora.conexoapplite.model.util.EntityRequest
import java.io.Serializable

@EntityRequest(entityID = "id", entityName = "manufacturer")
class Manufacturer (

	@SerializedName("id")
	var id: String? = null,

	@SerializedName("name")
	var name: String? = null
) : MasterDataDomain(), Serializable
