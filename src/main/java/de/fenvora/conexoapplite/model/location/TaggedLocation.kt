/*
 * Models a tagged location that Gson fills from the JSON keys named in each @SerializedName, with
 * nested notes, actions, key-value pairs and a Location. Every property is nullable and defaults
 * to null, so an instance can be built empty and filled in later.
 */
package de.fenvora.conexoapplite.model.location

import com.google.gson.annotations.SerializedName
import de.fenvora.conexoapplite.model.common.KeyValue
import de.fenvora.conexoapplite.model.common.Note
import de.fenvora.conexoapplite.model.component.Action
import de.fenvora.conexoapplite.model.persistence.MasterDataDomain
import de.fenvora.conexoapplite.model.util.EntityRequest
import de.fenvora.conexoapplite.model.util.JournalHistory
import java.io.Serializable

@EntityRequest(entityID = "tid", entityName = "taggedLocation")
class TaggedLocation(
	var history: JournalHistory? = null,

	@SerializedName("tid")
	var tid: String? = null,

	@SerializedName("name")
	var name: String? = null,

	@SerializedName("taggedLocationType")
	var taggedLocationType: String? = null,

	@SerializedName("notes")
	var notes: Array<Note>? = null,

	@SerializedName("actions")
	var actions: Array<Action>? = null,

	@SerializedName("keyValues")
	var keyValues: Array<KeyValue>? = null,

	@SerializedName("location")
	var location: Location? = null

) : MasterDataDomain(), Serializable {

	/**
	 * Declared in the body rather than the constructor, so it cannot be passed at construction and
	 * has to be assigned afterwards.
	 */
	var installedComponents: Array<Action>? = null

	/**
	 * String concatenation prints missing fields as "null", so a location named "Pump A" with no
	 * type or tid still yields four lines, the last two being "Typ: null" and "TID: null".
	 */
	override fun toString(): String {
		val nameLine = "Name: " + name + "\n"
		val typeLine = "Typ: " + taggedLocationType + "\n"
		val tidLine = "TID: " + tid + "\n"
		return "Techn. Platz:\n" + nameLine + typeLine + tidLine
	}

}
