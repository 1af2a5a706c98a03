/*
 * Action entity recorded on a component at a tagged location, with error details, a measure, a
 * rating level, a remark and images. installTimeDurationFormated derives the time elapsed since
 * the linked install action from the inherited dateCreated of both actions. It returns null until
 * a handler sets installAction, because that field has no SerializedName and Gson never fills it.
 */
package de.fenvora.conexoapplite.model.component

import com.google.gson.annotations.SerializedName
import de.fenvora.conexoapplite.controller.util.TimeFormatter
import de.fenvora.conexoapplite.model.common.CustomDocument
import de.fenvora.conexoapplite.model.location.TaggedLocation
import de.fenvora.conexoapplite.model.maintenance.RatingLevel
import de.fenvora.conexoapplite.model.persistence.MasterDataDomain
import de.fenvora.conexoapplite.model.util.EntityRequest
import java.io.Serializable

/**
 * actionType holds an ActionType name. installAction is not sent by the portal; the handlers link
 * each action to the install it belongs to.
 */
@EntityRequest(entityID = "id", entityName = "action")
class Action : MasterDataDomain(), Serializable {

    @SerializedName("id")
    var id: String? = null

    @SerializedName("actionType")
    var actionType: String? = null

    @SerializedName("component")
    var component: Component? = null

    @SerializedName("taggedLocation")
    var taggedLocation: TaggedLocation? = null

    var installAction: Action? = null

    @SerializedName("errorCause")
    var errorCause: String? = null

    @SerializedName("errorDescription")
    var errorDescription: String? = null

    @SerializedName("errorPattern")
    var errorPattern: String? = null

    @SerializedName("executingUserDisplayName")
    var executingUserDisplayName: String? = null

    /**
     * Gson fills images from either the key images or the key customDocuments. If both keys
     * appear, the one read last wins.
     */
    @SerializedName("images", alternate = ["customDocuments"])
    var images: Array<CustomDocument>? = null

    @SerializedName("measure")
    var measure: String? = null

    @SerializedName("ratingLevel")
    var ratingLevel: RatingLevel? = null

    @SerializedName("remark")
    var remark: String? = null

    /**
     * Time from the linked install to this action; null without a linked install.
     */
    val installTimeDurationFormated: String?
        get() {
            // The elvis return keeps the formatter from ever seeing a missing install.
            val install = installAction ?: return null
            // The start time comes from the install, the end time from this action. Both are the
            // dateCreated inherited from the domain base class.
            return TimeFormatter.getTimeDiff(install.dateCreated, dateCreated)
        }
}
