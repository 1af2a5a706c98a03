/*
 * Turns a component JSON document into a fully prepared Component and publishes it into a UI_Info.
 * The steps run in a fixed order: parse, pick the latest placement action, reload images through
 * the product and document handlers, merge ratings into the action list, link actions to their
 * install, then build the journal history and check product translations. uiInfo gets its data
 * type and content only after all of that, and infoState is set last. A parse failure or a missing
 * product ends the run early with NO_DATA. Subclasses supply the JSON and call
 * createComponentFromJSON.
 */
package de.fenvora.conexoapplite.controller.handler.component

import com.google.gson.GsonBuilder
import de.fenvora.conexoapplite.IApp
import de.fenvora.conexoapplite.controller.connection.IHttpsConnection
import de.fenvora.conexoapplite.controller.handler.BaseHandler
import de.fenvora.conexoapplite.controller.handler.DataType
import de.fenvora.conexoapplite.controller.handler.IInfoHandler
import de.fenvora.conexoapplite.controller.handler.InfoState
import de.fenvora.conexoapplite.controller.handler.UI_Info
import de.fenvora.conexoapplite.controller.handler.common.DocumentHandler
import de.fenvora.conexoapplite.controller.handler.manufacturer.ProductHandler
import de.fenvora.conexoapplite.controller.util.FirebaseController
import de.fenvora.conexoapplite.model.common.Document
import de.fenvora.conexoapplite.model.component.Action
import de.fenvora.conexoapplite.model.component.Component
import de.fenvora.conexoapplite.model.enums.ActionType
import de.fenvora.conexoapplite.model.enums.RatingType
import de.fenvora.conexoapplite.model.util.JournalHistory

abstract class ComponentBaseHandler : BaseHandler(), IInfoHandler {

    @Throws(InterruptedException::class)
    fun createComponentFromJSON(
        json: String,
        uiInfo: UI_Info,
        con: IHttpsConnection,
        app: IApp
    ) {
        val component: Component?

        try {
            // Dates must match this pattern, for example 2021-03-04T10:15:30.000+0100, or parsing
            // fails and the catch below reports NO_DATA.
            component = GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                .create()
                .fromJson(json, Component::class.java)
        } catch (e: Exception) {
            FirebaseController.sendCrashlyticsException(e)
            uiInfo.infoState = InfoState.NO_DATA
            return
        }

        // A component without a product counts as no data, because the later steps dereference the
        // product with !!.
        if (component?.product == null) {
            uiInfo.infoState = InfoState.NO_DATA
            return
        }

        // This runs before ratings are merged in. Converted ratings only become SKIPPED, OTHER or
        // blank actions, so they could not change the result anyway.
        checkLastInstallLoc(component)

        // Images are reloaded before the merge. After it, rating-derived OTHER and SKIPPED actions
        // would make reloadImages list each rating image twice.
        reloadImages(component, con, app)

        val pHandler = ProductHandler()
        pHandler.checkProductI18N(component.product!!)

        val actions = component.actions ?: emptyArray()
        // Ratings are appended as actions, and the combined list is sorted and paired. The journal
        // history below therefore sees ratings as ordinary actions.
        component.actions = calculateActionPairs(actions.plus(convertRatingsToActionsFor(component)), component)

        component.journalHistory = JournalHistory(component.actions, component.notes)
        createComponentI18NPreviews(component)

        uiInfo.dataType = DataType.COMPONENT
        uiInfo.content = component
        // The state is set last, so DATA_AVAILABLE is never visible with stale content.
        uiInfo.infoState = InfoState.DATA_AVAILABLE
    }

    // Maps the component's ratings to equivalent actions
    private fun convertRatingsToActionsFor(component: Component): Array<Action> {
        // A component without ratings contributes an empty array, so the merge in
        // createComponentFromJSON needs no null check.
        if (component.ratings != null) {
            val convertedList = ArrayList<Action>()
            for (rating in component.ratings!!) {
                val newAction = Action()
                newAction.id = rating.id
                newAction.dateCreated = rating.dateCreated
                newAction.contentUpdated = rating.contentUpdated
                newAction.lastUpdated = rating.lastUpdated
                newAction.datePublished = rating.datePublished
                newAction.deleteEventCode = rating.deleteEventCode
                newAction.deleted = rating.deleted
                newAction.errorCause = rating.errorCause
                newAction.errorDescription = rating.errorDescription
                newAction.errorPattern = rating.errorPattern
                newAction.executingUserDisplayName = rating.executingUserDisplayName
                newAction.images = rating.images
                newAction.measure = rating.measure
                newAction.ratingLevel = rating.ratingLevel
                // SKIPPED maps to SKIPPED and ACCOMPLISHED maps to OTHER. So a rating with
                // ratingType "ACCOMPLISHED" becomes an OTHER action that calculateActionPairs and
                // reloadImages treat like any other action.
                newAction.actionType = when (rating.ratingType) {
                    RatingType.SKIPPED.name -> {
                        ActionType.SKIPPED.name
                    }
                    RatingType.ACCOMPLISHED.name -> {
                        ActionType.OTHER.name
                    }
                    else -> {
                        // An unknown rating type is reported but still kept, with a blank
                        // actionType that no later branch matches.
                        FirebaseController.sendCrashlyticsException(Exception("New rating type ${rating.ratingType} - Missing mapping to action type"))
                        ""
                    }
                }
                newAction.remark = rating.remark
                newAction.component = component
                newAction.taggedLocation = rating.taggedLocation
                convertedList.add(newAction)
            }
            return convertedList.toTypedArray()
        }
        return emptyArray()
    }

    // Links each action to the install action preceding it; an uninstall closes the pair
    private fun calculateActionPairs(origActions: Array<Action>, component: Component): Array<Action> {
        // Returns a new sorted array and also sets component on every action. An empty input is
        // returned unchanged.
        if (origActions.isEmpty()) return origActions

        var lastInstall: Action? = null
        // Sorting by dateCreated makes the pairing follow time order instead of server order.
        val actions = origActions.sortedBy { it.dateCreated }
        for (action in actions) {
            action.component = component
            if (action.actionType == ActionType.INSTALL.name) {
                lastInstall = action
            } else if (action.actionType == ActionType.UNINSTALL.name) {
                // Example with INSTALL t1, OTHER t2, UNINSTALL t3, OTHER t4: t2 and t3 get t1 as
                // their installAction, and t4 gets none because the uninstall cleared lastInstall.
                // An uninstall with no open install is set to null.
                action.installAction = lastInstall
                lastInstall = null
            } else if (action.actionType == ActionType.OTHER.name || action.actionType == ActionType.SKIPPED.name) {
                // A later INSTALL without an UNINSTALL in between replaces lastInstall, so the
                // following actions link to the newest install.
                if (lastInstall != null) action.installAction = lastInstall
            }
        }
        return actions.toTypedArray()
    }

    private fun checkLastInstallLoc(component: Component) {
        // A component without actions keeps whatever lastInstallAction it already had.
        if (component.actions.isNullOrEmpty()) return

        var lastInstallAction: Action? = null
        for (action in component.actions!!) {
            if (action.actionType == null) continue

            if (action.actionType == ActionType.PLANNED.name ||
                action.actionType == ActionType.INSTALL.name ||
                action.actionType == ActionType.UNINSTALL.name) {

                // Picks the PLANNED, INSTALL or UNINSTALL action with the greatest dateCreated. On
                // equal dates the earlier array element wins because the comparison is strict.
                // Once a candidate has been chosen, a null date throws.
                if (lastInstallAction == null || action.dateCreated!! > lastInstallAction.dateCreated!!) {
                    lastInstallAction = action
                }
            }
        }
        // If no action qualifies, this stores null.
        component.lastInstallAction = lastInstallAction
    }

    /**
     * Runs checkProductI18N for the products of the parent, the child components and the
     * components of every note. The main product is handled separately in createComponentFromJSON.
     */
    private fun createComponentI18NPreviews(component: Component) {
        val productHandler = ProductHandler()
        if (component.parentComponent?.product != null) {
            productHandler.checkProductI18N(component.parentComponent!!.product!!)
        }
        val childComponents = component.childComponents
        if (!childComponents.isNullOrEmpty()) {
            for (childComp in childComponents) {
                if (childComp.product != null) productHandler.checkProductI18N(childComp.product!!)
            }
        }
        val notes = component.notes
        if (!notes.isNullOrEmpty()) {
            for (note in notes) {
                val noteComps = note.components
                if (!noteComps.isNullOrEmpty()) {
                    for (noteComp in noteComps) {
                        if (noteComp.product != null) productHandler.checkProductI18N(noteComp.product!!)
                    }
                }
            }
        }
    }

    /**
     * Product images are reloaded one product at a time for the main, child, parent and
     * note-component products. All other image documents are collected first and passed to one
     * reloadDocuments call at the end.
     */
    @Throws(InterruptedException::class)
    fun reloadImages(
        component: Component,
        con: IHttpsConnection,
        app: IApp
    ) {
        val imageDocuments = ArrayList<Document>()
        for (doc in component.allDocuments) {
            // Documents without a mimeType are skipped, because the safe call yields null, which
            // is not true.
            if (doc.mimeType?.contains("image") == true) {
                imageDocuments.add(doc)
            }
        }

        val productHandler = ProductHandler()
        productHandler.reloadProductImages(component.product)
        component.childComponents?.let {
            for (comp in it) {
                comp.product?.let { prod ->
                    productHandler.reloadProductImages(prod)
                }
            }
        }
        component.parentComponent?.let { parentComponent ->
            parentComponent.product?.let { prod ->
                productHandler.reloadProductImages(prod)
            }
        }
        component.notes?.let { notes ->
            for (note in notes) {
                note.customDocuments?.let {
                    for (document in it) {
                        if (document.mimeType?.contains("image") == true) {
                            imageDocuments.add(document)
                        }
                    }
                }
                note.components?.let {
                    for (comp in it) {
                        if (comp.product != null) productHandler.reloadProductImages(comp.product!!)
                    }
                }
            }
        }
        component.actions?.let { actions ->
            for (action in actions) {
                // Action and rating images are added without a mimeType check, unlike component
                // and note documents. Only OTHER and SKIPPED actions contribute.
                if (action.actionType == ActionType.OTHER.name || action.actionType == ActionType.SKIPPED.name) {
                    action.images?.let {
                        for (document in it) {
                            imageDocuments.add(document)
                        }
                    }
                }
            }
        }
        component.ratings?.let { ratings ->
            for (rating in ratings) {
                rating.images?.let {
                    for (document in it) {
                        imageDocuments.add(document)
                    }
                }
            }
        }
        val documentHandler = DocumentHandler()
        documentHandler.reloadDocuments(imageDocuments, con, app)
    }
}
