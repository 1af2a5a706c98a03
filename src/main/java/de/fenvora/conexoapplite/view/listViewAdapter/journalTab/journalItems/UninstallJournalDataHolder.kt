/*
 * Journal row for an uninstall action with four sections. The parent container takes the tap, and
 * the related component and location tree are filled from the entry's action. The sections are
 * found once in init and reused on every bind. enableClickListener and disableClickListener switch
 * the parent and component listeners together.
 */
package de.fenvora.conexoapplite.view.listViewAdapter.journalTab.journalItems

import android.content.Context
import android.view.View

import de.fenvora.conexoapplite.model.util.JournalHistoryEntry
import de.fenvora.conexoapplite.model.util.JournalHistoryEntryAction

/**
 * View holder for uninstall journal rows, with the same sections as an install row.
 */
class UninstallJournalDataHolder(view: View) : BasicJournalDataHolder(view) {
    private lateinit var parentElement: JournalParentContainer
    private lateinit var headerElement: JournalGeneralInfoContainer
    private lateinit var relatedComponentElement: JournalRelatedComponentContainer
    private lateinit var locationTreeElement: JournalLocationTreeContainer

    init {
        this.createViewHolder()
    }

    override fun getJournalType(): JournalTypes {
        return JournalTypes.Uninstall
    }

    override fun enableClickListener() {
        this.enableParentClickListener(this.parentElement)
        this.enableRelatedComponentClickListener(this.relatedComponentElement)
    }

    override fun disableClickListener() {
        this.disableParentClickListener(this.parentElement)
        this.disableRelatedComponentClickListener(this.relatedComponentElement)
    }

    override fun createViewHolder() {
        this.parentElement = this.createParentElement(this.view)
        this.headerElement = this.createHeaderElement(this.view)
        this.relatedComponentElement = this.createRelatedComponentElement(this.view)
        this.locationTreeElement = this.createLocationTreeElement(this.view)
    }

    override fun bindView(context: Context, dataItem: JournalHistoryEntry, position: Int, isComponentJournal: Boolean) {
        // For an entry that is not a JournalHistoryEntryAction the action is null. The component
        // and location sections then receive null, while the header and the click target still
        // bind from dataItem.
        val action = (dataItem as? JournalHistoryEntryAction)?.action

        this.setItemOnClickListener(context, this.parentElement, dataItem)
        this.setContentDescriptionJournalItemContainer(this.parentElement, position)
        this.setGeneralInfosInLayoutContainer(context, this.headerElement, dataItem, getJournalType(), position)
        this.setRelatedComponentInfoInContainer(context, this.relatedComponentElement, getJournalType(), position, action?.component, isComponentJournal)
        // The same isComponentJournal flag passed to the component section is passed to the
        // location tree section.
        this.setLocationTreeInContainer(context, this.locationTreeElement, position, action?.taggedLocation, isComponentJournal)
    }
}
