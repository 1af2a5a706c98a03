/*
 * Component entity parsed from JSON, keyed by tid. It carries product, order and delivery data,
 * its place in a parent and child tree, and arrays of actions, ratings, notes, key values, trusted
 * attributes and documents. The getters merge both kinds of document into one array and render the
 * two dates for display. Every array and date may be null: the getters turn a null array into no
 * entries and a null date into a null string, and never throw.
 */
package de.fenvora.conexoapplite.model.component

import com.google.gson.annotations.SerializedName
import de.fenvora.conexoapplite.model.common.CustomDocument
import de.fenvora.conexoapplite.model.common.Document
import de.fenvora.conexoapplite.model.common.KeyValue
import de.fenvora.conexoapplite.model.common.MasterDataDocument
import de.fenvora.conexoapplite.model.common.Note
import de.fenvora.conexoapplite.model.manufacturer.Product
import de.fenvora.conexoapplite.model.manufacturer.TrustedAttribute
import de.fenvora.conexoapplite.model.persistence.MasterDataDomain
import de.fenvora.conexoapplite.model.rating.Rating
import de.fenvora.conexoapplite.model.util.EntityRequest
import de.fenvora.conexoapplite.model.util.JournalHistory
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Keyed by its tid. journalHistory and lastInstallAction are not sent by the portal; the handlers
 * compute them after parsing.
 */
@EntityRequest(entityID = "tid", entityName = "component")
class Component : MasterDataDomain(), Serializable {

    @SerializedName("tid")
    var tid: String? = null

    @SerializedName("product")
    var product: Product? = null

    @SerializedName("batchNumber")
    var batchNumber: String? = null

    @SerializedName("customerOrderNumber")
    var customerOrderNumber: String? = null

    @SerializedName("orderNumber")
    var orderNumber: String? = null

    @SerializedName("manufacturerSerialnumber")
    var manufacturerSerialnumber: String? = null

    @SerializedName("projectCodeword")
    var projectCodeword: String? = null

    @SerializedName("deliveryNumber")
    var deliveryNumber: String? = null

    @SerializedName("productionDate")
    var productionDate: Date? = null

    @SerializedName("deliveryDate")
    var deliveryDate: Date? = null

    /**
     * parentComponent and childComponents hold full objects. Java serialization of one component
     * therefore also writes out the relatives it reaches.
     */
    @SerializedName("parentComponent")
    var parentComponent: Component? = null

    @SerializedName("childComponents")
    var childComponents: Array<Component>? = null

    @SerializedName("actions")
    var actions: Array<Action>? = null

    @SerializedName("ratings")
    var ratings: Array<Rating>? = null

    @SerializedName("notes")
    var notes: Array<Note>? = null

    @SerializedName("keyValues")
    var keyValues: Array<KeyValue>? = null

    @SerializedName("trustedAttributes")
    var trustedAttributes: Array<TrustedAttribute>? = null

    @SerializedName("customDocuments")
    var customDocuments: Array<CustomDocument>? = null

    @SerializedName("masterDataDocuments")
    var masterDataDocuments: Array<MasterDataDocument>? = null

    var journalHistory: JournalHistory? = null

    /**
     * The latest planned, install or uninstall action; it tells where the component is built in.
     */
    var lastInstallAction: Action? = null

    /**
     * Master data documents first, then custom documents.
     */
    val allDocuments: Array<Document>
        get() {
            // A new list is built on every read, so each call returns a fresh array; with both
            // arrays null it is empty. Example: two master data documents and one custom document
            // give three entries, with the master data documents at indexes 0 and 1.
            val docs = ArrayList<Document>()
            masterDataDocuments?.let { docs.addAll(it) }
            customDocuments?.let { docs.addAll(it) }
            return docs.toTypedArray()
        }

    fun getProductionDateFormatted(): String? = formatDate(productionDate)

    fun getDeliveryDateFormatted(): String? = formatDate(deliveryDate)

    private fun formatDate(date: Date?): String? {
        if (date == null) return null
        // The pattern gives the day, the abbreviated month name in the device's default locale and
        // a four-digit year. A new formatter is created on each call, so no SimpleDateFormat
        // instance is shared between threads.
        return SimpleDateFormat("dd MMM yyyy").format(date)
    }
}
