/*
 * Loads one tagged location from the server and puts it into a UI_Info, setting infoState to
 * NO_DATA, DATA_AVAILABLE or, in requestData, an error state. requestDataWithReferences makes a
 * single request for the entity with its references and parses the JSON object. It then
 * post-processes the result: it pairs actions with earlier install or uninstall actions, builds
 * the journal history and reloads component, product and note images. requestData fetches the bare
 * entity and then fills in the location chain, key values, notes and actions through separate
 * requests and helper handlers. Both paths read the EntityRequest annotation on the model class
 * for the entity name and id parameter, with hard-coded fallbacks.
 */
package de.fenvora.conexoapplite.controller.handler.location

import com.google.gson.GsonBuilder

import de.fenvora.conexoapplite.IApp
import de.fenvora.conexoapplite.controller.connection.IHttpsConnection
import de.fenvora.conexoapplite.controller.handler.BaseHandler
import de.fenvora.conexoapplite.controller.handler.DataType
import de.fenvora.conexoapplite.controller.handler.IInfoHandler
import de.fenvora.conexoapplite.controller.handler.InfoState
import de.fenvora.conexoapplite.controller.handler.UI_Info
import de.fenvora.conexoapplite.controller.handler.common.DocumentHandler
import de.fenvora.conexoapplite.controller.handler.common.KeyValueHandler
import de.fenvora.conexoapplite.controller.handler.common.NoteHandler
import de.fenvora.conexoapplite.controller.handler.component.ActionHandler
import de.fenvora.conexoapplite.controller.handler.manufacturer.ProductHandler
import de.fenvora.conexoapplite.controller.util.FirebaseController
import de.fenvora.conexoapplite.model.common.CustomDocument
import de.fenvora.conexoapplite.model.common.Note
import de.fenvora.conexoapplite.model.component.Action
import de.fenvora.conexoapplite.model.component.Component
import de.fenvora.conexoapplite.model.enums.ActionType
import de.fenvora.conexoapplite.model.exception.SyncException
import de.fenvora.conexoapplite.model.location.Location
import de.fenvora.conexoapplite.model.location.TaggedLocation
import de.fenvora.conexoapplite.model.util.EntityRequest
import de.fenvora.conexoapplite.model.util.JournalHistory
import de.fenvora.conexoapplite.view.util.LogFunction

/**
 * taggedLocationID is the lookup key; when it is empty, both entry points set NO_DATA without any
 * request.
 */
class LocationHandler(
    private val taggedLocationID: String,
    private val epc: String
) : BaseHandler(), IInfoHandler {



    /**
     * A Gson parse failure sets NO_DATA, is reported to Crashlytics and ends the call; any other
     * exception propagates to the caller unchanged.
     */
    override fun requestDataWithReferences(
        uiInfo: UI_Info,
        con: IHttpsConnection,
        app: IApp
    ) {
        try {
            if (taggedLocationID.isEmpty()) {
                uiInfo.infoState = InfoState.NO_DATA
                return
            }

            val annotationEntity: EntityRequest? = TaggedLocation::class.annotations.filterIsInstance(
                                    EntityRequest::class.java)
                                        .firstOrNull()
            // With no annotation the query becomes "tid=<id>", e.g. "tid=abc" for id "abc".
            val idName = annotationEntity?.entityID ?: "tid"
            val requestUrlQuery = "${idName}=${taggedLocationID}"
            val entity = annotationEntity?.entityName ?: "taggedLocation"
            val response = con.requestDataWithReferences(entity, requestUrlQuery)

            if (response.isNullOrEmpty()) {
                uiInfo.infoState = InfoState.NO_DATA
            } else {
                var taggedLocation: TaggedLocation?
                try {
                    // The pattern expects milliseconds and a numeric zone offset; dates in any
                    // other shape fail the parse and land in the catch below.
                    val gson = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create()
                    taggedLocation = gson.fromJson(response, TaggedLocation::class.java)
                } catch (e: Exception) {
                    uiInfo.infoState = InfoState.NO_DATA
                    FirebaseController.sendCrashlyticsException(e)
                    return
                }

                // Runs before content is published, so the UI only ever receives the sorted and
                // paired actions.
                calculateDependencies(taggedLocation!!, con, app)

                uiInfo.content = taggedLocation
                uiInfo.dataType = DataType.TAGGED_LOCATION
                uiInfo.infoState = InfoState.DATA_AVAILABLE
            }
        } catch (e: Exception) {
            throw e
        }
    }

    /**
     * Order matters: actions are re-sorted and linked before JournalHistory is built from them,
     * and only afterwards are component and note images reloaded.
     */
    private fun calculateDependencies(tl: TaggedLocation, con: IHttpsConnection, app: IApp) {
        tl.actions = calculateActionPairs(tl, con, app)
        tl.history = JournalHistory(tl.actions, tl.notes)

        tl.actions?.let { actions ->
            for (action in actions) {
                action.component?.let {
                        reloadComponent(it)
                }
            }
        }
        tl.notes?.let { notes ->
            for (note in notes) {
                reloadNote(note, con, app, tl)
            }
        }
    }

    /**
     * Walks actions oldest first, keeping a list of installs not yet undone. Example: INSTALL A,
     * INSTALL B, UNINSTALL A, OTHER A gives UNINSTALL A linked to INSTALL A, OTHER A linked to
     * UNINSTALL A (A is no longer installed), and installedComponents = [B]. Returns null for null
     * actions and the same array for an empty one.
     */
    private fun calculateActionPairs(taggedLocation: TaggedLocation, con: IHttpsConnection, app: IApp): Array<Action>? {
        taggedLocation.actions?.let { actions ->
            if (actions.isEmpty()) {
                return actions
            }

            val installedComponents = ArrayList<Action>()
            val uninstalledComponents = ArrayList<Action>()
            // sortedBy is stable, so actions with equal dateCreated keep their server order.
            val sortedActions = actions.sortedBy { it.dateCreated }

            for (action in sortedActions) {
                // Every action gets the back reference, including types that fall through all
                // branches below.
                action.taggedLocation = taggedLocation

                if (action.actionType == ActionType.INSTALL.name) {
                    // category Install
                    installedComponents.add(action)
                }
                else if (action.actionType == ActionType.UNINSTALL.name) {
                    for (installedAction in installedComponents) {
                        // Matching is by component tid; two actions without a component also
                        // match, since null equals null.
                        if (installedAction.component?.tid == action.component?.tid) {
                            action.installAction = installedAction
                            // Removing while iterating is tolerated only because break stops the
                            // loop immediately.
                            installedComponents.remove(installedAction)
                            break
                        }
                    }
                    // Added even when no install matched, in which case installAction stays unset.
                    uninstalledComponents.add(action)
                }
                else if (action.actionType == ActionType.OTHER.name || action.actionType == ActionType.SKIPPED.name) {
                    // OTHER and SKIPPED actions prefer a still-installed install action and only
                    // otherwise take the earliest matching uninstall action; nothing is removed
                    // from either list.
                    var actionAdded = false

                    for (installedAction in installedComponents) {
                        if (installedAction.component?.tid == action.component?.tid) {
                            action.installAction = installedAction
                            actionAdded = true
                            break
                        }
                    }

                    if (!actionAdded) {
                        for (uninstalledAction in uninstalledComponents) {
                            if (uninstalledAction.component?.tid == action.component?.tid) {
                                action.installAction = uninstalledAction
                                break
                            }
                        }
                    }

                    // Pictures are reloaded only for OTHER and SKIPPED actions, not for installs
                    // or uninstalls.
                    reloadActionPictures(action.images, con, app)
                }
            }

            // Holds only the installs that no later uninstall of the same tid consumed.
            taggedLocation.installedComponents = installedComponents.toTypedArray()

            return sortedActions.toTypedArray()
        }

        return taggedLocation.actions
    }

    /**
     * A null or empty array skips creating the DocumentHandler; otherwise it gets a mutable copy.
     */
    private fun reloadActionPictures(docs: Array<CustomDocument>?, con: IHttpsConnection, app : IApp) {
        docs?.let {
            if (docs.isNotEmpty()) {
                val helper = DocumentHandler()
                helper.reloadDocuments(docs.toMutableList(), con, app)
            }
        }
    }

    /**
     * Components without a product are left untouched; otherwise I18N is checked before the
     * product images are reloaded.
     */
    private fun reloadComponent(comp: Component) {
        comp.product?.let { p ->
            val helper = ProductHandler()
            helper.checkProductI18N(p)
            helper.reloadProductImages(p, true)
        }
    }

    /**
     * Appends the tagged location to the note's taggedLocations, creating the array if it is null;
     * duplicates are not checked, so repeated calls add it again.
     */
    private fun reloadNote(note: Note, con: IHttpsConnection, app : IApp, taggedLocation: TaggedLocation) {
        val components = note.components

        val list = note.taggedLocations?.toMutableList() ?: mutableListOf()
        list.add(taggedLocation)
        note.taggedLocations = list.toTypedArray()

        if (!components.isNullOrEmpty()) {
            for (component in components) {
                reloadComponent(component)
            }
        }

        note.customDocuments?.let { docs ->
            if (docs.isNotEmpty()) {
                val purifiedDocs = mutableListOf<CustomDocument>()
                for (doc in docs) {
                    // Only documents whose mime type contains "image", e.g. "image/png", are
                    // reloaded; a null mime type is skipped.
                    if (doc.mimeType?.contains("image") == true)
                        purifiedDocs.add(doc)
                }

                val helper = DocumentHandler()
                helper.reloadDocuments(purifiedDocs, con, app)
            }
        }
    }




    /**
     * SyncException maps to CONNECTION_ERROR and any other exception to UNKNOWN_ERROR; both are
     * stored on uiInfo, reported and logged, and nothing is rethrown.
     */
    override fun requestData(
        uiInfo: UI_Info,
        con: IHttpsConnection,
        app: IApp
    ) {
        try {
            if (taggedLocationID.isEmpty()) {
                uiInfo.infoState = InfoState.NO_DATA
                return
            }

            val taggedLocation: TaggedLocation? = requestTaggedLocation(taggedLocationID, con)
            if (taggedLocation == null) {
                uiInfo.infoState = InfoState.NO_DATA
                return
            }

            // Replaces the embedded location with the reloaded chain, which becomes null if the
            // location request returns nothing.
            taggedLocation.location = reloadLocation(taggedLocation.location, con)
            val keyValueHandler = KeyValueHandler()
            taggedLocation.keyValues = keyValueHandler.requestKeyValues(taggedLocation.keyValues, con)
            val notesHandler = NoteHandler()
            taggedLocation.notes = notesHandler.requestNotes(taggedLocation.notes, con)

            val actionHandler = ActionHandler()
            // Actions are fetched by tagged location id, overwriting whatever actions the entity
            // response carried.
            taggedLocation.actions = actionHandler.requestActionsForTaggedLocation(taggedLocationID, con)

            uiInfo.dataType = DataType.TAGGED_LOCATION
            uiInfo.content = taggedLocation
            uiInfo.infoState = InfoState.DATA_AVAILABLE
        } catch (e: SyncException) {
            uiInfo.infoState = InfoState.CONNECTION_ERROR
            uiInfo.exception = e
            FirebaseController.sendCrashlyticsException(e)
            LogFunction.logText("LocationHandler", e)
        } catch (e: Exception) {
            uiInfo.infoState = InfoState.UNKNOWN_ERROR
            uiInfo.exception = e
            FirebaseController.sendCrashlyticsException(e)
            LogFunction.logText("LocationHandler", e)
        }
    }

    /**
     * Returns the first element of the filtered JSON array, or null for an empty response or an
     * empty array.
     */
    private fun requestTaggedLocation(taggedLocationID: String, con: IHttpsConnection): TaggedLocation? {
        val annotationEntity: EntityRequest? = TaggedLocation::class.annotations.filterIsInstance(
            EntityRequest::class.java)
                .firstOrNull()
        val entity = annotationEntity?.entityName ?: "taggedLocation"
        val idName = annotationEntity?.entityID ?: "tid"

        val response: String? = con.requestData(entity, idName, taggedLocationID)

        if (response.isNullOrEmpty()) {
            return null
        } else {
            val filteredResult = filterEntity(response)
            val gson = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create()
            val tlArray: Array<TaggedLocation> = gson.fromJson(filteredResult, Array<TaggedLocation>::class.java)

            // Gson can return null despite the non-null declared type, e.g. for a "null" body,
            // which this check also covers.
            if (tlArray.isNullOrEmpty()) {
                return null
            }
            return tlArray[0]
        }
    }

    /**
     * Returns null for a null location without a request. A location without an id throws on the
     * !! below, which requestData reports as UNKNOWN_ERROR.
     */
    private fun reloadLocation(location: Location?, con: IHttpsConnection): Location? {
        val annotationEntity: EntityRequest? = Location::class.annotations.filterIsInstance(
            EntityRequest::class.java)
                .firstOrNull()
        val entity = annotationEntity?.entityName ?: "location"
        val idName = annotationEntity?.entityID ?: "id"

        location?.let {
            val response = con.requestData(entity, idName, location.id!!)
            if (response.isNullOrEmpty()) {
                return null
            } else {
                val filteredResult = filterEntity(response)
                val gson = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create()
                val locationArray: Array<Location> = gson.fromJson(filteredResult, Array<Location>::class.java)
                if (locationArray.isNullOrEmpty()) {
                    return null
                }

                val retval = locationArray[0]
                // Recurses up the parent chain with one request per ancestor; a parent whose
                // request returns nothing becomes null.
                retval.parentLocation?.let { parentLoc ->
                    retval.parentLocation = reloadLocation(parentLoc, con)
                }
                return retval
            }
        } ?: run {
            return null
        }
    }

}
