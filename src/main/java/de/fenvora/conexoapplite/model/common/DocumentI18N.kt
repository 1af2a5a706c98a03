/*
 * Holds the title of a document in one language. Every field defaults to null, so Kotlin also
 * generates a no-argument constructor that Gson can use.
 */
package de.fenvora.conexoapplite.model.common

import com.google.gson.annotations.SerializedName
import de.fenvora.conexoapplite.model.persistence.MasterDomain
import de.fenvora.conexoapplite.model.util.EntityRequest
import java.io.Serializable

@EntityRequest(entityID = "id", entityName = "documentI18N")
class DocumentI18N (

	@SerializedName("id")
	var id: String? = null,

	@SerializedName("title")
	var title: String? = null,

	@SerializedName("language")
	var language: String? = null
) : MasterDomain(), Serializable
