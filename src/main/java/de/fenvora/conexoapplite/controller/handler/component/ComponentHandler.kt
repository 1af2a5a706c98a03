package de.fenvora.conexoapplite.controller.handler.component

import com.google.gson.GsonBuilder

import de.fenvora.conexoapplite.IApp
import de.fenvora.conexoapplite.controller.connection.IHttpsConnection
import de.fenvora.conexoapplite.controller.handler.DataType
import de.fenvora.conexoapplite.controller.handler.InfoState
import de.fenvora.conexoapplite.controller.handler.UI_Info
import de.fenvora.conexoapplite.controller.handler.common.DocumentHandler
import de.fenvora.conexoapplite.controller.handler.common.KeyValueHandler
import de.fenvora.conexoapplite.controller.handler.common.NoteHandler
import de.fenvora.conexoapplite.controller.handler.manufacturer.ProductHandler
import de.fenvora.conexoapplite.controller.handler.manufacturer.TrustedAttributeHandler
import de.fenvora.conexoapplite.controller.util.FirebaseController
import de.fenvora.conexoapplite.model.component.Component
import de.fenvora.conexoapplite.model.exception.SyncException
import de.fenvora.conexoapplite.model.util.EntityRequest
import de.fenvora.conexoapplite.view.util.LogFunction

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class ComponentHandler(private val componentID: String, private val epc: String):
    ComponentBaseHandler() {


    override fun requestData(uiInfo: UI_Info, con: IHttpsConnection, app: IApp) {
        try {
            // Checking the input parameters
            if (componentID.isEmpty()) {
                uiInfo.infoState = InfoState.NO_DATA
                return
            }

            val component: Component? = requestComponent(componentID, con)
            if (component == null) {
                uiInfo.infoState = InfoState.NO_DATA
                return
            }

            // Initalization of the synchronization object and individual feldds to check their sync process
            val lock = java.lang.Object()
            // Each flag is written only inside synchronized(lock) by its callback and read here
            // under the same lock, so the waiting loop sees the update.
            var productFinished = false
            var customDocumentsFinished = false
            var masterDataDocumentsFinished = false

            // Provisioning the product request
            when (component.product) {
                // With no product there is nothing to wait for, so the flag starts as set;
                // otherwise the wait loop below would wait on a callback that is never called.
                null -> productFinished = true
                else -> {
                    // The product request runs on a separate coroutine, so the document,
                    // attribute, action, note and key-value requests below proceed while it is in
                    // flight.
                    GlobalScope.launch {
                        coroutineScope {
                            async {
                                // The product is non-null on this branch; the callback replaces it
                                // with the fully loaded product before the flag is set.
                                ProductHandler().requestProduct(component.product!!.id, con, app ) { product ->
                                    component.product = product

                                    // Notify that this subprocess is finished
                                    synchronized(lock) {
                                        productFinished = true
                                        lock.notifyAll()
                                    }
                                }
                            }.join()
                        }
                    }
                }
            }

            // Provisioning the custom documents request
            DocumentHandler().requestCustomDocuments(component.customDocuments, con, app ) { customDocuments ->
                component.customDocuments = customDocuments

                // Notify that this subprocess is finished
                synchronized(lock) {
                    customDocumentsFinished = true
                    lock.notifyAll()
                }
            }

            // Provisioning the master data documents request
            DocumentHandler().requestMasterDataDocuments(component.masterDataDocuments, con, app ) { masterDataDocuments ->
                component.masterDataDocuments = masterDataDocuments

                // Notify that this subprocess is finished
                synchronized(lock) {
                    masterDataDocumentsFinished = true
                    lock.notifyAll()
                }
            }

            // Requesting the trusted attributes
            component.trustedAttributes = TrustedAttributeHandler().requestTrustedAttributesForComponent(componentID, con)

            // Requesting the actions
            component.actions = ActionHandler().requestActionsForComponent(componentID, con)

            // Requesting the notes
            component.notes = NoteHandler().requestNotes(component.notes, con)

            // Requesting the key value pairs
            component.keyValues = KeyValueHandler().requestKeyValues(component.keyValues, con)

            // Requesting child components
            requestChildComponents(componentID, con, app) { childComponents ->
                component.childComponents = childComponents
            }

            // Request of parent component if present
            if (component.parentComponent != null) {
                // The parent is looked up by its tid; a blank tid yields null and replaces the
                // partial parent reference.
                component.parentComponent = requestParentComponent(component.parentComponent!!.tid, con, app)
            }

            // Synchronization and waiting logic for the sub threads
            synchronized(lock) {
                // Blocks until the product and both document callbacks have set their flags. The
                // timed wait (1000 ms) re-checks the flags at least once per second even if a
                // notifyAll is missed, and the loop guards against spurious wake-ups. If any
                // callback is never invoked, this loop never ends.
                while (!(productFinished && masterDataDocumentsFinished && customDocumentsFinished)) {
                    lock.wait(1000)
                }
            }

            // Filling the UI_State structure and returning with including the data
            uiInfo.dataType = DataType.COMPONENT
            // Content is set only after the wait loop, so the product and both document lists have
            // been delivered by their callbacks.
            uiInfo.content = component
            uiInfo.infoState = InfoState.DATA_AVAILABLE
        }
        catch(ce: SyncException) {
            uiInfo.infoState = InfoState.CONNECTION_ERROR
            uiInfo.exception = ce

            // Sending the information to Firebase
            FirebaseController.sendCrashlyticsException(ce)
            LogFunction.logText("ComponentHandler", ce)
        }
        catch(e: Exception) {
            uiInfo.infoState = InfoState.UNKNOWN_ERROR
            uiInfo.exception = e

            // Sending the information to Firebase
            FirebaseController.sendCrashlyticsException(e)
            LogFunction.logText("ComponentHandler", e)
        }
    }

    @Throws(SyncException::class, InterruptedException::class)
    override fun requestDataWithReferences(uiInfo: UI_Info, con: IHttpsConnection, app: IApp) {
        // Checking the input parameters
        if (componentID.isEmpty()) {
            uiInfo.infoState = InfoState.NO_DATA
            return
        }

        // Build the request string based on the information provided in the entity
        // Obtaining the parameters for the request
        val entityRequest = Component::class.annotations.firstOrNull { it is EntityRequest } as EntityRequest?
        val requestCommand = StringBuilder().append(entityRequest?.entityID ?: "tid").append("=").append(componentID).toString()
        val entityName = entityRequest?.entityName ?: "component"

        // Request the data
        val jsonStructure = con.requestDataWithReferences(entityName, requestCommand)
        // A null or empty response is treated as "no data" rather than as an error.
        if (jsonStructure.isNullOrEmpty()) {
            uiInfo.infoState = InfoState.NO_DATA
            return
        }

        // Create array and filling it with the requested data
        super.createComponentFromJSON(jsonStructure, uiInfo, con, app)
    }

    ////////////////////////////////////////////////
    //  Requesting the component information
    ////////////////////////////////////////////////
    private fun requestComponent(componentID: String, con: IHttpsConnection): Component? {
        // Checking the input parameters
        if (componentID.isEmpty())
            return null

        // Obtaining the parameters for the request
        val entityRequest = Component::class.annotations.firstOrNull { it is EntityRequest } as EntityRequest?
        val entityName = entityRequest?.entityName ?: "comp"
        val idName = entityRequest?.entityID ?: "tid"

        // Request the data
        val jsonStructure = con.requestData(entityName, idName, componentID)
        if (jsonStructure.isNullOrEmpty())
            return null

        // Remove all wrong JSON elements
        val filteredJsonStructure = filterEntity(jsonStructure)

        // Parsing the response as an array and using the first element (if present)
        val components: Array<Component> = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create().fromJson(filteredJsonStructure, Array<Component>::class.java)
        // Only the first element is used; further matches for the same ID are ignored.
        if ((components == null) || (components.isEmpty()))
            return null

        return components[0]
    }

    ////////////////////////////////////////////////
    //  Requesting the parent component information
    ////////////////////////////////////////////////
    private fun requestParentComponent(componentID: String?, con: IHttpsConnection, app: IApp): Component? {
        // Checking the input parameters
        if (componentID.isNullOrEmpty())
            return null

        // Obtaining the parameters for the request
        val entityRequest = Component::class.annotations.firstOrNull { it is EntityRequest } as EntityRequest?
        val entityName = entityRequest?.entityName ?: "component"
        val idName = entityRequest?.entityID ?: "tid"

        // Request the data
        val jsonStructure = con.requestData(entityName, idName, componentID)
        if (jsonStructure.isNullOrEmpty())
            return null

        // Remove all wrong JSON elements
        val filteredJsonStructure = filterEntity(jsonStructure)

        // Parsing the response as an array and using the first element (if present)
        val components: Array<Component> = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create().fromJson(filteredJsonStructure, Array<Component>::class.java)
        if ((components == null) || (components.isEmpty()))
            return null

        // Requesting the product if present
        val parentComponent = components[0]
        if (parentComponent.product != null) {
            // The false argument is passed on to requestProduct. The product is replaced only when
            // the callback runs, and this method returns without waiting for it.
            ProductHandler().requestProduct(parentComponent.product!!.id, con, app, false) { product ->
                parentComponent.product = product
            }
        }

        return parentComponent
    }

    /**
     * The callback is always invoked exactly once: with null for an empty ID, an empty response or
     * no children, and otherwise with the parsed array.
     */
    private fun requestChildComponents(componentID: String, con: IHttpsConnection, app: IApp, cb: (Array<Component>?) -> Unit) {
        // Checking the input parameters
        if (componentID.isEmpty()) {
            cb(null)
            return
        }

        // Obtaining the parameters for the request
        val entityRequest = Component::class.annotations.firstOrNull { it is EntityRequest } as EntityRequest?
        val entityName = entityRequest?.entityName ?: "component"

        // Performing the request
        val jsonStructure = con.requestData(entityName, "parentComponent", componentID)
        if (jsonStructure.isNullOrEmpty()) {
            cb(null)
            return
        }

        // Remove all wrong JSON elements
        val filteredJsonStructure = filterEntity(jsonStructure)

        // Parsing the response as an array of child components
        val childComponents: Array<Component>? = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create().fromJson(filteredJsonStructure, Array<Component>::class.java)
        if ((childComponents == null) || (childComponents.isEmpty())) {
            cb(null)
            return
        }

        // Requesting the product if present
        for (child in childComponents) {
            if (child.product != null) {
                // Each child's product is replaced in its callback; the array is handed to cb
                // without waiting for these requests.
                ProductHandler().requestProduct(child.product!!.id, con, app, false) { product ->
                    child.product = product
                }
            }
        }

        // Returning the data
        cb(childComponents)
    }
}
