/*
 * Binds one planned entry of the journal into a row view. It has the same layout as the install
 * holder and differs only in the type it reports, JournalTypes.Planed, which bindView passes to
 * the header and related component helpers. The constructor builds the four containers once.
 * bindView fills them from the entry's action on each bind, and the click methods switch only the
 * parent and related component listeners.
 */
package de.fenvora.conexoapplite.view.listViewAdapter.journalTab.journalItems

import android.content.Context
import android.view.View

import de.fenvora.conexoapplite.model.util.JournalHistoryEntry
import de.fenvora.conexoapplite.model.util.JournalHistoryEntryAction

class PlannedJournalDataHolder(view: View) : BasicJournalDataHolder(view) {
    private lateinit var parentElement: JournalParentContainer
    private lateinit var headerElement: JournalGeneralInfoContainer
    private lateinit var relatedComponentElement: JournalRelatedComponentContainer
    private lateinit var locationTreeElement: JournalLocationTreeContainer

    init {
        // This sets all four lateinit containers during construction, before any bind or click
        // call can read them.
        this.createViewHolder()
    }

    override fun getJournalType(): JournalTypes {
        // This value is the only thing that sets the header and related component output apart
        // from an install row, because bindView passes it to both helpers.
        return JournalTypes.Planed
    }

    /**
     * The header and location tree sections have no listener toggled here.
     */
    override fun enableClickListener() {
        this.enableParentClickListener(this.parentElement)
        this.enableRelatedComponentClickListener(this.relatedComponentElement)
    }

    /**
     * This turns off the same two listeners that enableClickListener turns on, in the same order.
     */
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
        // A non-action entry makes the safe cast null, so the component and the tagged location
        // are both null and those sections are bound with null.
        val action = (dataItem as? JournalHistoryEntryAction)?.action
        val componentFromDataItem = action?.component
        val taggedLocationFromDataItem = action?.taggedLocation

        // parent
        this.setItemOnClickListener(context, this.parentElement, dataItem)
        // The same position goes to every section helper in this bind.
        this.setContentDescriptionJournalItemContainer(this.parentElement, position)

        // general information
        this.setGeneralInfosInLayoutContainer(context, this.headerElement, dataItem, this.getJournalType(), position)

        // related component
        this.setRelatedComponentInfoInContainer(context, this.relatedComponentElement, this.getJournalType(), position, componentFromDataItem, isComponentJournal)

        // location tree
        this.setLocationTreeInContainer(context, this.locationTreeElement, position, taggedLocationFromDataItem, isComponentJournal)
    }
}
