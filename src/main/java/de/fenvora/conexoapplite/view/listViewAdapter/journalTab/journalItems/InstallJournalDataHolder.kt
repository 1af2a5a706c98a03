/*
 * Binds one install entry of the journal into a row view. The constructor calls createViewHolder
 * once, which builds the four section containers from the view through inherited create helpers
 * and keeps them in lateinit fields. On every bind, bindView fills the parent, header, related
 * component and location tree sections from the entry. enableClickListener and
 * disableClickListener switch clicks only on the parent and related component sections. The entry
 * is read through a safe cast, so an entry of another type reaches the section helpers with a null
 * component and a null tagged location.
 */
package de.fenvora.conexoapplite.view.listViewAdapter.journalTab.journalItems

import android.content.Context
import android.view.View

import de.fenvora.conexoapplite.model.util.JournalHistoryEntry
import de.fenvora.conexoapplite.model.util.JournalHistoryEntryAction

class InstallJournalDataHolder(view: View) : BasicJournalDataHolder(view) {
    /**
     * These lateinit fields have no initial value, so reading any of them before createViewHolder
     * has assigned it throws UninitializedPropertyAccessException.
     */
    private lateinit var parentElement: JournalParentContainer
    private lateinit var headerElement: JournalGeneralInfoContainer
    private lateinit var relatedComponentElement: JournalRelatedComponentContainer
    private lateinit var locationTreeElement: JournalLocationTreeContainer

    init {
        // This runs during construction, so all four containers exist before any enable, disable
        // or bind call reaches them.
        this.createViewHolder()
    }

    override fun getJournalType(): JournalTypes {
        return JournalTypes.Install
    }

    /**
     * The header and location tree sections get no listener switching, only these two.
     */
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
        // For an entry that is not a JournalHistoryEntryAction, as? gives null instead of
        // throwing, and the ?. chain below carries that null on to both component and tagged
        // location.
        val action = (dataItem as? JournalHistoryEntryAction)?.action
        val componentFromDataItem = action?.component
        val taggedLocationFromDataItem = action?.taggedLocation

        // parent
        this.setItemOnClickListener(context, this.parentElement, dataItem)
        // The same position is handed to every section helper in this method, one call per
        // section.
        this.setContentDescriptionJournalItemContainer(this.parentElement, position)

        // general information
        // Passes this holder's journal type so the shared header logic can tell an install row
        // from the other kinds.
        this.setGeneralInfosInLayoutContainer(context, this.headerElement, dataItem, getJournalType(), position)

        // related component
        this.setRelatedComponentInfoInContainer(context, this.relatedComponentElement, getJournalType(), position, componentFromDataItem, isComponentJournal)

        // location tree
        this.setLocationTreeInContainer(context, this.locationTreeElement, position, taggedLocationFromDataItem, isComponentJournal)
    }

}
