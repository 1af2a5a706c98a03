/*
 * Binds one note entry into a journal row, with the same order as the other holders: containers
 * are built once in the constructor, then bindView fills them on each bind. It keeps four
 * containers: parent, header, note detail and linked items. Only the parent section has its click
 * listener switched. The note is taken from the entry by a safe cast, so an entry of any other
 * type shows a null note.
 */
package de.fenvora.conexoapplite.view.listViewAdapter.journalTab.journalItems

import android.content.Context
import android.view.View

import de.fenvora.conexoapplite.model.util.JournalHistoryEntry
import de.fenvora.conexoapplite.model.util.JournalHistoryEntryNote

class NoteJournalDataHolder(view: View) : BasicJournalDataHolder(view) {
    private lateinit var parentElement: JournalParentContainer
    private lateinit var headerElement: JournalGeneralInfoContainer
    private lateinit var noteElement: JournalNoteDetailContainer
    private lateinit var linkedElements: JournalLinkedItemsContainer

    init {
        // This assigns all four lateinit containers at construction, so later bind and click calls
        // never find them unset.
        this.createViewHolder()
    }

    /**
     * A note row has no related component section, so only the parent listener is turned on here,
     * and disableClickListener mirrors it.
     */
    override fun enableClickListener() {
        this.enableParentClickListener(this.parentElement)
    }

    override fun disableClickListener() {
        this.disableParentClickListener(this.parentElement)
    }

    override fun getJournalType(): JournalTypes {
        return JournalTypes.Note
    }

    override fun createViewHolder() {
        this.parentElement = this.createParentElement(this.view)
        this.headerElement = this.createHeaderElement(this.view)
        this.noteElement = this.createNoteDetailInfoElement(this.view)
        this.linkedElements = this.createLinkedItemsElements(this.view)
    }

    override fun bindView(context: Context, dataItem: JournalHistoryEntry, position: Int, isComponentJournal: Boolean) {
        // The safe cast gives null for an entry that is not a JournalHistoryEntryNote, and ?. then
        // yields a null note instead of throwing.
        val noteFromCurrentItem = (dataItem as? JournalHistoryEntryNote)?.note

        // parent
        this.setItemOnClickListener(context, this.parentElement, dataItem)
        // The position passed here is also given to the header, note and linked item helpers
        // below.
        this.setContentDescriptionJournalItemContainer(this.parentElement, position)

        // general information
        this.setGeneralInfosInLayoutContainer(context, this.headerElement, dataItem, getJournalType(), position)

        // note detail information
        this.setNoteInfosInLayoutContainer(this.noteElement, position, noteFromCurrentItem)

        // linked items
        // Linked items are read from the whole entry, not from the note, so they are passed even
        // when the note is null.
        this.setLinkedItemsInLayoutContainer(this.linkedElements, position, dataItem)
    }
}
