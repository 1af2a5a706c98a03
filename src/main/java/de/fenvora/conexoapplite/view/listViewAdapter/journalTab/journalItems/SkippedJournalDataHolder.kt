/*
 * Journal row for a skipped rating. It binds the header, the related component, the install time
 * details, a skipped text in the rating section, the location tree and the linked items. Most of
 * these are taken from the entry's action. The seven sections are looked up once from the view at
 * construction and reused on every bind. Only the parent container and the related component
 * section have their click listeners switched on and off.
 */
package de.fenvora.conexoapplite.view.listViewAdapter.journalTab.journalItems

import android.content.Context
import android.view.View

import de.fenvora.conexoapplite.model.util.JournalHistoryEntry
import de.fenvora.conexoapplite.model.util.JournalHistoryEntryAction

/**
 * View holder for skipped ratings: the rating row's sections, with the skipped text in place of a
 * rating level.
 */
class SkippedJournalDataHolder(view: View) : BasicJournalDataHolder(view) {
    /**
     * Each lateinit section is assigned in createViewHolder, which init calls. Reading one before
     * that throws UninitializedPropertyAccessException.
     */
    private lateinit var parentElement: JournalParentContainer
    private lateinit var headerElement: JournalGeneralInfoContainer
    private lateinit var relatedComponentElement: JournalRelatedComponentContainer
    private lateinit var installDetailsElement: JournalInstallDetailsInfoElement
    private lateinit var ratingElement: JournalRatingDetailContainer
    private lateinit var locationTreeElement: JournalLocationTreeContainer
    private lateinit var linkedElements: JournalLinkedItemsContainer

    /**
     * Runs createViewHolder at construction, so every section exists before the adapter first
     * calls bindView.
     */
    init {
        this.createViewHolder()
    }

    override fun getJournalType(): JournalTypes {
        return JournalTypes.Skipped
    }

    /**
     * Only the parent and related component sections react to taps; the other five sections get no
     * listener here.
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
        this.installDetailsElement = this.createInstallDetailsInfoElement(this.view)
        this.ratingElement = this.createRatingInfoElement(this.view)
        this.locationTreeElement = this.createLocationTreeElement(this.view)
        this.linkedElements = this.createLinkedItemsElements(this.view)
    }

    override fun bindView(context: Context, dataItem: JournalHistoryEntry, position: Int, isComponentJournal: Boolean) {
        // An entry that is not a JournalHistoryEntryAction yields a null action. The related
        // component, install time and location sections then receive null, while the header, click
        // target and linked items still bind from dataItem.
        val action = (dataItem as? JournalHistoryEntryAction)?.action

        this.setItemOnClickListener(context, this.parentElement, dataItem)
        this.setContentDescriptionJournalItemContainer(this.parentElement, position)
        this.setGeneralInfosInLayoutContainer(context, this.headerElement, dataItem, getJournalType(), position)
        this.setRelatedComponentInfoInContainer(context, this.relatedComponentElement, getJournalType(), position, action?.component, isComponentJournal)
        this.setInstallTimeDetailsInfosInLayoutContainer(this.installDetailsElement, position, action)
        this.setRatingSkippedTextInLayoutContainer(context, this.ratingElement, position)
        this.setLocationTreeInContainer(context, this.locationTreeElement, position, action?.taggedLocation, isComponentJournal)
        this.setLinkedItemsInLayoutContainer(this.linkedElements, position, dataItem)
    }
}
