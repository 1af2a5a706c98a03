package de.fenvora.conexoapplite.view.listViewAdapter.journalTab.journalItems

import android.content.Context
import android.view.View

import de.fenvora.conexoapplite.model.util.JournalHistoryEntry
import de.fenvora.conexoapplite.model.util.JournalHistoryEntryAction

/**
 * View holder for install journal rows, with parent, header, related component and location tree
 * sections built from the same view.
 */
class InstallJournalDataHolder(view: View) : BasicJournalDataHolder(view) {
    private lateinit var parentElement: JournalParentContainer
    private lateinit var headerElement: JournalGeneralInfoContainer
    private lateinit var relatedComponentElement: JournalRelatedComponentContainer
    private lateinit var locationTreeElement: JournalLocationTreeContainer

    init {
        // Runs in init so every lateinit container is assigned before any bind or click-listener
        // call, which would otherwise throw on an unset property.
        this.createViewHolder()
    }

    override fun getJournalType(): JournalTypes {
        return JournalTypes.Install
    }

    /**
     * Enables the parent and related component listeners only; the header and location tree take
     * no listener here.
     */
    override fun enableClickListener() {
        val parentContainerElement = this.parentElement
        this.enableParentClickListener(parentContainerElement)
        val relatedComponents = this.relatedComponentElement
        this.enableRelatedComponentClickListener(relatedComponents)
    }

    override fun disableClickListener() {
        val parentContainerElement = this.parentElement
        this.disableParentClickListener(parentContainerElement)
        val relatedComponents = this.relatedComponentElement
        this.disableRelatedComponentClickListener(relatedComponents)
    }

    override fun createViewHolder() {
        this.parentElement = this.createParentElement(this.view)
        this.headerElement = this.createHeaderElement(this.view)
        this.relatedComponentElement = this.createRelatedComponentElement(this.view)
        this.locationTreeElement = this.createLocationTreeElement(this.view)
    }

    override fun bindView(context: Context, dataItem: JournalHistoryEntry, position: Int, isComponentJournal: Boolean) {
        // Safe cast gives null for entries that are not actions, so the component and tagged
        // location are then passed on as null.
        val action = (dataItem as? JournalHistoryEntryAction)?.action
        val componentFromDataItem = action?.component
        val taggedLocationFromDataItem = action?.taggedLocation

        // parent
        val parentContainerElement = this.parentElement
        this.setItemOnClickListener(context, parentContainerElement, dataItem)
        this.setContentDescriptionJournalItemContainer(parentContainerElement, position)

        // general information
        val headerContainerElement = this.headerElement
        // Passes this holder's journal type so the shared header logic can tell an install row
        // from the other kinds.
        this.setGeneralInfosInLayoutContainer(context, headerContainerElement, dataItem, getJournalType(), position)

        // related component
        val relatedComponents = this.relatedComponentElement
        this.setRelatedComponentInfoInContainer(context, relatedComponents, getJournalType(), position, componentFromDataItem, isComponentJournal)

        // location tree
        val locationTreeContainerElement = this.locationTreeElement
        this.setLocationTreeInContainer(context, locationTreeContainerElement, position, taggedLocationFromDataItem, isComponentJournal)
    }

}
