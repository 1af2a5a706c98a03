package de.fenvora.conexoapplite.view.listViewAdapter.journalTab.journalItems

import android.content.Context
import android.view.View

import de.fenvora.conexoapplite.model.util.JournalHistoryEntry

/**
 * View holder for entries of an unknown type: an empty view that shows nothing and takes no taps.
 */
class UnknownJournalDataHolder(view: View) : BasicJournalDataHolder(view) {

    override fun getJournalType(): JournalTypes {
        return JournalTypes.WrongType
    }

    /**
     * No-ops: no section is built and no listener is ever attached.
     */
    override fun enableClickListener() {}

    override fun disableClickListener() {}

    override fun createViewHolder() {}

    /**
     * Binds nothing, so the row keeps what its layout shows.
     */
    override fun bindView(context: Context, dataItem: JournalHistoryEntry, position: Int, isComponentJournal: Boolean) {}
}
