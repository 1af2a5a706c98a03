/*
 * Models a rating record that Gson reads from JSON and that inherits the audit and publication
 * dates. EntityRequest marks it with entity name "rating" and id field "id". Its one computed
 * value is the install duration. That value is taken preformatted from the install action when
 * present; otherwise it is derived from the action's creation date and this rating's creation
 * date.
 */
package de.fenvora.conexoapplite.model.rating

import com.google.gson.annotations.SerializedName

import de.fenvora.conexoapplite.controller.util.TimeFormatter
import de.fenvora.conexoapplite.model.common.CustomDocument
import de.fenvora.conexoapplite.model.component.Action
import de.fenvora.conexoapplite.model.component.Component
import de.fenvora.conexoapplite.model.location.TaggedLocation
import de.fenvora.conexoapplite.model.maintenance.RatingLevel
import de.fenvora.conexoapplite.model.persistence.MasterDataDomain
import de.fenvora.conexoapplite.model.util.EntityRequest

import java.io.Serializable

@EntityRequest(entityName = "rating", entityID = "id")
class Rating: MasterDataDomain(), Serializable {

    /**
     * Without SerializedName, Gson maps this from the key installAction, matching the field name.
     */
    var installAction: Action? = null

    @SerializedName("component")
    var component: Component? = null

    @SerializedName("errorCause")
    var errorCause: String? = null

    @SerializedName("errorDescription")
    var errorDescription: String? = null

    @SerializedName("errorPattern")
    var errorPattern: String? = null

    @SerializedName("executingUserDisplayName")
    var executingUserDisplayName: String? = null

    @SerializedName("id")
    var id: String? = null

    /**
     * Reading accepts either the images key or the customDocuments key; writing uses images.
     */
    @SerializedName("images", alternate = ["customDocuments"])
    var images: Array<CustomDocument>? = null

    @SerializedName("measure")
    var measure: String? = null

    @SerializedName("ratingLevel")
    var ratingLevel: RatingLevel? = null

    @SerializedName("ratingType")
    var ratingType: String? = null

    @SerializedName("remark")
    var remark: String? = null

    @SerializedName("taggedLocation")
    var taggedLocation: TaggedLocation? = null

    fun getInstallTimeDurationFormated(): String? {
        // A missing install action yields an empty string, although the return type allows null.
        if (installAction == null) return ""
        val installTimeDurationFormated = installAction!!.installTimeDurationFormated
        if (!installTimeDurationFormated.isNullOrEmpty()) return installTimeDurationFormated
        return TimeFormatter.getTimeDiff(installAction!!.dateCreated, dateCreated)
    }

}
