/*
 * Models a product with its manufacturer, translations, replacement product, attributes and two
 * kinds of documents, as Gson maps them from the JSON keys in each @SerializedName. Because nearly
 * every property is nullable, the computed members guard against null: a missing maxInstallations
 * reads as 0, and allDocuments merges the two document arrays.
 */
package de.fenvora.conexoapplite.model.manufacturer

import com.google.gson.annotations.SerializedName
import de.fenvora.conexoapplite.model.common.CustomDocument
import de.fenvora.conexoapplite.model.common.Document
import de.fenvora.conexoapplite.model.common.KeyValue
import de.fenvora.conexoapplite.model.common.MasterDataDocument
import de.fenvora.conexoapplite.model.persistence.MasterDataDomain
import de.fenvora.conexoapplite.model.util.EntityRequest
import java.io.Serializable

@EntityRequest(entityID = "id", entityName = "product")
class Product (
	@SerializedName("id")
	var id: String? = null,

	@SerializedName("articleNumberInt")
	var articleNumberInt: String? = null,

	@SerializedName("articleNumberExt")
	var articleNumberExt: String? = null,

	@SerializedName("customerArticleNumber")
	var customerArticleNumber: String? = null,

	@SerializedName("componentType")
	var componentType: String? = null,

	@SerializedName("manufacturer")
	var manufacturer: Manufacturer? = null,

	@SerializedName("i18Ns")
	var productI18Ns: Array<ProductI18N>? = null,

	@SerializedName("specialAttributes")
	var specialAttributes: String? = null,

	@SerializedName("replacementProduct")
	var replacementProduct: Product? = null,

	@SerializedName("maxInstallations")
	private var maxInstallations: Int? = null,

	@SerializedName("originalManufacturer")
	var originalManufacturer: String? = null,

	@SerializedName("keyValues")
	var keyValues: Array<KeyValue>? = null,

	@SerializedName("trustedAttributes")
	var trustedAttributes: Array<TrustedAttribute>? = null,

	@SerializedName("masterDataDocuments")
	var masterDataDocuments: Array<MasterDataDocument>? = null,

	@SerializedName("customDocuments")
	var customDocuments: Array<CustomDocument>? = null
) : MasterDataDomain(), Serializable{

	var icon: String? = null

	var productI18N: ProductI18N? = null

	/**
	 * Never returns null even though the type is Int?: a missing value reads as 0.
	 */
	fun getMaxInstallations(): Int? {
		return if(maxInstallations == null)  0 else maxInstallations
	}

	fun setMaxInstallations(maxInstallations: Int?) {
		this.maxInstallations = maxInstallations
	}

	/**
	 * Copies master data documents first and custom documents after, skipping an array that is
	 * null or empty. With 2 master and 1 custom document the result has 3 entries in that order;
	 * with both arrays null it is an empty array.
	 */
	val allDocuments: Array<Document> get() {
		val returnDocs = ArrayList<Document>()
		if(masterDataDocuments?.isNotEmpty() == true){
			for(i in masterDataDocuments!!.indices){
				returnDocs.add(masterDataDocuments!![i])
			}
		}

		if(customDocuments?.isNotEmpty() == true){
			for(i in customDocuments!!.indices){
				returnDocs.add(customDocuments!![i])
			}
		}

		return returnDocs.toTypedArray()
	}

	/**
	 * Leaves out each line whose field is absent. A product with articleNumberInt "A1" and no
	 * manufacturer or type gives just "Article: A1\n"; a product with none of these set gives an
	 * empty string.
	 */
	override fun toString(): String {
		val stringBuilder = StringBuilder()
		if (manufacturer != null && !manufacturer!!.name.isNullOrEmpty()) {
			stringBuilder.append("Hersteller " + manufacturer!!.name + "\n")
		}
		if (!articleNumberInt.isNullOrEmpty()) {
			stringBuilder.append("Article: " + articleNumberInt + "\n")
		}
		if (componentType != null) {
			stringBuilder.append("Typ: $componentType\n")
		}
		return stringBuilder.toString()
	}

}
