/*
 * Master data document that adds its per-language titles and its available languages to Document.
 * Either array stays null when the JSON omits it.
 */
package de.fenvora.conexoapplite.model.common

import com.google.gson.annotations.SerializedName
import de.fenvora.conexoapplite.model.util.EntityRequest
import java.io.Serializable

@EntityRequest(entityID = "id", entityName = "masterDataDocument")
class MasterDataDocument : Document(), Serializable {

    @SerializedName("i18Ns")
    var i18Ns: Array<DocumentI18N>? = null

    @SerializedName("languages")
    var languages: Array<DocumentLanguage>? = null
}
