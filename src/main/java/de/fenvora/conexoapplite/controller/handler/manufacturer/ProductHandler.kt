/*
 * Loads a product and its related data over an IHttpsConnection and reports the result through a
 * callback. requestProduct fetches and parses the product, then requestAdditionalData blocks until
 * the master data and custom document callbacks have both reported back. While it waits, it
 * fetches localized texts and, when complete is true, the manufacturer, trusted attributes and key
 * values. The document callbacks and checkProductI18N choose the icon and the localized entry, and
 * reloadProductImages later hands icon and image documents to DocumentHandler for reloading.
 */
package de.fenvora.conexoapplite.controller.handler.manufacturer

import com.google.gson.Gson
import de.fenvora.conexoapplite.IApp
import de.fenvora.conexoapplite.controller.connection.IHttpsConnection
import de.fenvora.conexoapplite.controller.handler.BaseHandler
import de.fenvora.conexoapplite.controller.handler.common.DocumentHandler
import de.fenvora.conexoapplite.controller.handler.common.KeyValueHandler
import de.fenvora.conexoapplite.model.common.Document
import de.fenvora.conexoapplite.model.enums.DocumentType
import de.fenvora.conexoapplite.model.manufacturer.Product
import de.fenvora.conexoapplite.model.manufacturer.ProductI18N
import de.fenvora.conexoapplite.model.util.EntityRequest
import java.util.Locale

class ProductHandler : BaseHandler() {

    /**
     * Every path invokes the callback exactly once. It gets null for a missing ID, an empty
     * response or an empty result, and otherwise the product only after requestAdditionalData has
     * returned, so it receives the populated product on the caller's thread.
     */
    fun requestProduct(
        productID: String?,
        con: IHttpsConnection,
        app: IApp,
        complete: Boolean? = true,
        callback: (Product?) -> Unit,
    ) {
        if (productID.isNullOrEmpty()) {
            callback(null)
            return
        }
        val entityAnnotation = Product::class.annotations.filterIsInstance<EntityRequest>().firstOrNull()
        val entityName = entityAnnotation?.entityName ?: "product"
        val entityID = entityAnnotation?.entityID ?: "id"
        val json = con.requestData(entityName, entityID, productID)
        if (json.isNullOrEmpty()) {
            callback(null)
            return
        }
        val entityJson = filterEntity(json)
        val productArray: Array<Product> = Gson().fromJson(entityJson, Array<Product>::class.java)

        if (productArray.isNullOrEmpty()) {
            callback(null)
            return
        }
        val product = productArray[0]
        requestAdditionalData(product, con, app, complete)
        callback(product)
        return
    }

    private fun requestAdditionalData(
        product: Product,
        con: IHttpsConnection,
        app: IApp,
        complete: Boolean?,
    ) {
        // Both flags are written in the document callbacks and read in the wait loop, always under
        // syncObject, so the callbacks may run either synchronously inside the request call or
        // later on another thread.
        val syncObject = Object()
        var masterDataDocumentsJobFinished = false
        var customDocumentsJobFinished = false
        DocumentHandler().requestMasterDataDocuments(
            product.masterDataDocuments,
            con,
            app
        ) { masterDataDocuments ->
            product.masterDataDocuments = masterDataDocuments
            // If both document sets contain an icon, product.icon keeps the one from whichever
            // callback runs last.
            if (!masterDataDocuments.isNullOrEmpty()) checkProductIcon(product, masterDataDocuments)
            synchronized(syncObject) {
                masterDataDocumentsJobFinished = true
                syncObject.notifyAll()
            }
        }
        DocumentHandler().requestCustomDocuments(
            product.customDocuments,
            con,
            app
        ) { customDocuments ->
            product.customDocuments = customDocuments
            if (!customDocuments.isNullOrEmpty()) checkProductIcon(product, customDocuments)
            synchronized(syncObject) {
                customDocumentsJobFinished = true
                syncObject.notifyAll()
            }
        }
        // With complete false or null, the manufacturer, trusted attributes and key values keep
        // whatever the parsed product JSON held.
        if (complete == true) {
            product.manufacturer =
                ManufacturerHandler().requestManufacturer(product.manufacturer?.id, con)
            product.trustedAttributes =
                TrustedAttributeHandler().requestTrustedAttributesForProduct(product.id!!, con)
            product.keyValues = KeyValueHandler().requestKeyValues(product.keyValues, con)
        }
        requestProductI18nData(product, con)
        // Block until both document callbacks have reported completion
        synchronized(syncObject) {
            // The loop rechecks both flags after every wakeup. A callback that finished before the
            // wait started, or a notify from only one callback, therefore cannot end the wait
            // early.
            while (!masterDataDocumentsJobFinished || !customDocumentsJobFinished)
                syncObject.wait()
        }
    }

    private fun checkProductIcon(product: Product, docs: Array<out Document>) {
        if (docs.isEmpty()) return
        for (document in docs) {
            if (document.type == DocumentType.PRODUCT_ICON.name || document.type == DocumentType.USER_PRODUCT_ICON.name) {
                product.icon = document.fileNameOnFileSystem
                break
            }
        }
        return
    }

    /**
     * Localized rows are filtered by the "product" attribute on the product's ID rather than by an
     * annotated ID field. An empty response leaves productI18Ns and productI18N untouched.
     */
    private fun requestProductI18nData(product: Product, con: IHttpsConnection) {
        val entityAnnotation = ProductI18N::class.annotations.filterIsInstance<EntityRequest>()
            .firstOrNull()
        val entityName = entityAnnotation?.entityName ?: "productI18N"
        val json = con.requestData(entityName, "product", product.id!!)
        if (json.isNullOrEmpty()) return
        val entityJson = filterEntity(json)
        val productI18Ns: Array<ProductI18N> = Gson().fromJson(entityJson, Array<ProductI18N>::class.java)
        product.productI18Ns = productI18Ns
        checkProductI18N(product)
        return
    }

    /**
     * Picks the localized entry in priority order: exact locale match, then the same two-letter
     * language, then "en_US". With locale "de_DE" and entries "en_US" and "de_AT", there is no
     * exact match, so "de_AT" wins over "en_US". Later matches overwrite earlier ones, and if
     * nothing matches, productI18N becomes null.
     */
    fun checkProductI18N(product: Product) {
        val productI18Ns = product.productI18Ns
        if (productI18Ns.isNullOrEmpty()) return
        val locale = Locale.getDefault().toString()
        val language = locale.substring(0, 2)
        var langProduct: ProductI18N? = null
        var engProduct: ProductI18N? = null
        for (productI18N in productI18Ns) {
            if (productI18N.language == locale) {
                product.productI18N = productI18N
                return
            }
            if (productI18N.language?.substring(0, 2) == language) langProduct = productI18N
            if (productI18N.language == "en_US") engProduct = productI18N
        }
        if (langProduct != null)
            product.productI18N = langProduct
        else
            product.productI18N = engProduct
    }

    /**
     * Icon documents are always collected and set as product.icon, with the last one in
     * allDocuments winning. Other documents are collected only when onlyIcon is false and their
     * mime type contains "image", as in "image/png". Nothing is reloaded when no document
     * qualifies.
     */
    fun reloadProductImages(product: Product?, onlyIcon: Boolean = false) {
        if (product == null) return
        val productDocuments = mutableListOf<Document>()

        for (document in product.allDocuments) {
            val mimeType = document.mimeType
            val documentType = document.type
            if (documentType != null && (documentType == DocumentType.PRODUCT_ICON.name || documentType == DocumentType.USER_PRODUCT_ICON.name)) {
                productDocuments.add(document)
                product.icon = document.fileNameOnFileSystem
            } else {
                if (!mimeType.isNullOrEmpty() && mimeType.contains("image") && !onlyIcon) {
                    productDocuments.add(document)
                }
            }
        }
        if (productDocuments.isNotEmpty())
            DocumentHandler().reloadDocuments(productDocuments)
    }
}
