/*
 * Holds one language a document is available in, keyed by id. Both fields default to null, which
 * also gives the class a no-argument constructor.
 */
package de.fenvora.conexoapplite.model.common

import com.google.gson.annotations.SerializedName
import de.fenvora.conexoapplite.model.persistence.MasterDomain
import de.fenvora.conexoapplite.model.util.EntityRequest
import java.io.Serializable

@EntityRequest(entityID = "id", entityName = "documentLanguage")
class DocumentLanguage (

	@SerializedName("id")
	var id: String? = null,

	@SerializedName("name")
	var name: String? = null
) : MasterDomain(), Serializable
