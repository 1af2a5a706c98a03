/*
 * Holds one rating level as Gson reads it from JSON: an id, a value, an asmeValue, a numeric
 * position and a flag for showing a measure dialog, all nullable and defaulting to null.
 */
package de.fenvora.conexoapplite.model.maintenance

import com.google.gson.annotations.SerializedName
import de.fenvora.conexoapplite.model.persistence.MasterDomain
import de.fenvora.conexoapplite.model.util.EntityRequest
import java.io.Serializable

@EntityRequest(entityID = "id", entityName = "ratingLevel")
class RatingLevel (

	@SerializedName("id")
	var id: String? = null,

	@SerializedName("value")
	var value: String? = null,

	@SerializedName("asmeValue")
	var asmeValue: String? = null,

	@SerializedName("position")
	var position: Int? = null,

	@SerializedName("showMeasureDialog")
	var showMeasureDialog: Boolean? = null
) : MasterDomain(), Serializable
