package de.fenvora.conexoapplite.view.listViewAdapter.journalTab.journalItems

import android.content.Context
import android.view.View

import de.fenvora.conexoapplite.model.util.JournalHistoryEntry
import de.fenvora.conexoapplite.model.util.JournalHistoryEntryAction

/**
 * View holder for rating journal rows, the largest layout, with seven sections including install
 * details, rating text and linked items.
 */
class RatingJournalDataHolder(view: View) : BasicJournalDataHolder(view) {
    private lateinit var parentElement: JournalParentContainer
    private lateinit var headerElement: JournalGeneralInfoContainer
    private lateinit var relatedComponentElement: JournalRelatedComponentContainer
    private lateinit var installDetailsElement: JournalInstallDetailsInfoElement
    private lateinit var ratingElement: JournalRatingDetailContainer
    private lateinit var locationTreeElement: JournalLocationTreeContainer
    private lateinit var linkedElements: JournalLinkedItemsContainer

    init {
        // Builds all seven lateinit containers at construction, since a bind or listener call on
        // an unset one would throw.
        this.createViewHolder()
    }

    /**
     * Only the parent and related component sections get listeners; the rating, install and linked
     * sections stay passive.
     */
    override fun enableClickListener() {
        this.enableParentClickListener(this.parentElement)
        this.enableRelatedComponentClickListener(this.relatedComponentElement)
    }

    override fun disableClickListener() {
        this.disableParentClickListener(this.parentElement)
        this.disableRelatedComponentClickListener(this.relatedComponentElement)
    }

    override fun getJournalType(): JournalTypes {
        return JournalTypes.Rating
    }

    override fun createViewHolder() {
        this.parentElement = this.createParentElement(this.view)
        this.headerElement = this.createHeaderElement(this.view)
        this.relatedComponentElement = this.createRelatedComponentElement(this.view)
        // Seven create calls all read from the same view, and each must stay paired with a
        // property used in bindView.
        this.installDetailsElement = this.createInstallDetailsInfoElement(this.view)
        this.ratingElement = this.createRatingInfoElement(this.view)
        this.locationTreeElement = this.createLocationTreeElement(this.view)
        this.linkedElements = this.createLinkedItemsElements(this.view)
    }

    override fun bindView(context: Context, dataItem: JournalHistoryEntry, position: Int, isComponentJournal: Boolean) {
        // The safe cast yields null for a non-action entry, so every section below receives null
        // together.
        val action = (dataItem as? JournalHistoryEntryAction)?.action
        val componentFromDataItem = action?.component
        val taggedLocationFromDataItem = action?.taggedLocation

        // parent
        this.setItemOnClickListener(context, this.parentElement, dataItem)
        this.setContentDescriptionJournalItemContainer(this.parentElement, position)

        // general information
        this.setGeneralInfosInLayoutContainer(context, this.headerElement, dataItem, getJournalType(), position)

        // related component
        this.setRelatedComponentInfoInContainer(context, this.relatedComponentElement, getJournalType(), position, componentFromDataItem, isComponentJournal)

        // install time
        // Install time and rating text both come from the raw action, which is null when the entry
        // is not an action.
        this.setInstallTimeDetailsInfosInLayoutContainer(this.installDetailsElement, position, action)

        // rating text
        this.setRatingTextInLayoutContainer(this.ratingElement, position, action)

        // location tree
        this.setLocationTreeInContainer(context, this.locationTreeElement, position, taggedLocationFromDataItem, isComponentJournal)

        // linked items
        // Linked items are read from the entry itself, so they still bind when the action is null.
        this.setLinkedItemsInLayoutContainer(this.linkedElements, position, dataItem)
    }
}
