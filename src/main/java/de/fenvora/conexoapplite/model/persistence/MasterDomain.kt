/*
 * Holds the audit fields common to persisted entities, with JSON key names for Gson and Java
 * serialization support, plus nullable date formatters for display. Each formatter builds a new
 * SimpleDateFormat on every call, so it uses the device's default locale and time zone at that
 * moment. Each one returns null when its date is absent.
 */
package de.fenvora.conexoapplite.model.persistence

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date

open class MasterDomain : Serializable {

    @SerializedName("contentUpdated")
    var contentUpdated: Date? = null

    @SerializedName("dateCreated")
    var dateCreated: Date? = null

    @SerializedName("deleteEventCode")
    var deleteEventCode: String? = null

    @SerializedName("deleted")
    var deleted: Boolean? = null

    @SerializedName("lastUpdated")
    var lastUpdated: Date? = null

    val dateCreatedFormatted: String? get() {
        if (dateCreated == null) return null
        val sdf = SimpleDateFormat("dd MMM yyyy - HH:mm")
        return sdf.format(dateCreated!!)
    }

    val contentUpdatedFormatted: String? get() {
        if (contentUpdated == null) return null
        val sdf = SimpleDateFormat("dd MMM yyyy - HH:mm")
        return sdf.format(contentUpdated!!)
    }

    fun getLastUpdatedFormatted(): String? {
        if (lastUpdated == null) return null
        val sdf = SimpleDateFormat("dd MMM yyyy - HH:mm")
        return sdf.format(lastUpdated!!)
    }

}
