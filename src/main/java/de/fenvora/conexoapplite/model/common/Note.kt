/*
 * Note entity with its text and the users who created and last changed it. It links to full
 * components, custom documents and tagged locations through arrays that stay null when the JSON
 * leaves them out. Component also holds an array of notes, so a note and its component can
 * reference each other.
 */
package de.fenvora.conexoapplite.model.common

import com.google.gson.annotations.SerializedName
import de.fenvora.conexoapplite.model.component.Component
import de.fenvora.conexoapplite.model.location.TaggedLocation
import de.fenvora.conexoapplite.model.persistence.MasterDataDomain
import de.fenvora.conexoapplite.model.util.EntityRequest
import java.io.Serializable

@EntityRequest(entityID = "id", entityName = "note")
class Note (

	@SerializedName("id")
	var id: String? = null,

	@SerializedName("content")
	var content: String? = null,

	@SerializedName("dateCreatedUser")
	var dateCreatedUser: String? = null,

	@SerializedName("contentUpdatedUser")
	var contentUpdatedUser: String? = null,

	@SerializedName("components")
	var components: Array<Component>? = null,

	@SerializedName("customDocuments")
	var customDocuments: Array<CustomDocument>? = null,

	@SerializedName("taggedLocations")
	var taggedLocations: Array<TaggedLocation>? = null
) : MasterDataDomain(), Serializable
