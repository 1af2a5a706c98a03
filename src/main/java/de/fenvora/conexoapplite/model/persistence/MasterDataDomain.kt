/*
 * Adds a nullable publication date to the shared audit fields and formats it as day, abbreviated
 * month and year.
 */
package de.fenvora.conexoapplite.model.persistence

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date

open class MasterDataDomain : MasterDomain(), Serializable {

    @SerializedName("datePublished")
    var datePublished: Date? = null

    fun getDatePublishedFormatted(): String {
        // An unset date gives an empty string, not null.
        if (datePublished == null) return ""
        val sdf = SimpleDateFormat("dd MMM yyyy")
        return sdf.format(this.datePublished!!)
    }

}
