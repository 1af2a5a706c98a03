/*
 * Shows an array of journal history entries in a RecyclerView, using a different holder and layout
 * for each kind of entry. getItemViewType maps each entry to a JournalTypes constant and gives
 * RecyclerView that constant's integer value. onCreateViewHolder turns the integer back into the
 * enum and inflates the matching layout, and onBindViewHolder hands the entry to the holder. The
 * two mappings must stay in step, because a number with no matching case ends in an empty
 * placeholder holder.
 */
package de.fenvora.conexoapplite.view.listViewAdapter.journalTab

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import de.fenvora.conexoapplite.R
import de.fenvora.conexoapplite.model.enums.ActionType
import de.fenvora.conexoapplite.model.util.JournalHistoryEntry
import de.fenvora.conexoapplite.model.util.JournalHistoryEntryAction
import de.fenvora.conexoapplite.model.util.JournalHistoryType
import de.fenvora.conexoapplite.view.listViewAdapter.journalTab.journalItems.BasicJournalDataHolder
import de.fenvora.conexoapplite.view.listViewAdapter.journalTab.journalItems.InstallJournalDataHolder
import de.fenvora.conexoapplite.view.listViewAdapter.journalTab.journalItems.JournalTypes
import de.fenvora.conexoapplite.view.listViewAdapter.journalTab.journalItems.NoteJournalDataHolder
import de.fenvora.conexoapplite.view.listViewAdapter.journalTab.journalItems.PlannedJournalDataHolder
import de.fenvora.conexoapplite.view.listViewAdapter.journalTab.journalItems.RatingJournalDataHolder
import de.fenvora.conexoapplite.view.listViewAdapter.journalTab.journalItems.SkippedJournalDataHolder
import de.fenvora.conexoapplite.view.listViewAdapter.journalTab.journalItems.UninstallJournalDataHolder
import de.fenvora.conexoapplite.view.listViewAdapter.journalTab.journalItems.UnknownJournalDataHolder

/**
 * The array is only read by index, so its size is the row count. isComponentJournal defaults to
 * true and is passed unchanged to every bind.
 */
class ComponentLocationListViewJournalAdapter(private val context: Context, private val items: Array<JournalHistoryEntry>, private val isComponentJournal: Boolean = true) : RecyclerView.Adapter<BasicJournalDataHolder>()
{
    /**
     * Searches the enum values in order for a matching value field, and returns WrongType rather
     * than throwing when no constant carries the number.
     */
    private fun getEnumFromInt(value: Int): JournalTypes
    {
        return JournalTypes.values()
            .firstOrNull { it.value == value } ?: JournalTypes.WrongType
    }

    private fun getItem(position: Int): JournalHistoryEntry
    {
        return items[position]
    }

    /**
     * A note maps straight to Note. An action is classified by comparing its actionType string
     * with ActionType constant names, so the match is case-sensitive and any other string gives
     * WrongType.
     */
    private fun getItemType(position: Int): JournalTypes
    {
        return when (getItem(position).type)
        {
            JournalHistoryType.HISTORY_TYPE_ACTION ->
            {
                // The cast assumes that every entry typed HISTORY_TYPE_ACTION is a
                // JournalHistoryEntryAction, and it throws ClassCastException otherwise.
                when ((getItem(position) as JournalHistoryEntryAction).action.actionType)
                {
                    ActionType.INSTALL.name     -> JournalTypes.Install
                    ActionType.UNINSTALL.name     -> JournalTypes.Uninstall
                    ActionType.PLANNED.name     -> JournalTypes.Planed
                    // OTHER actions are displayed with the rating layout.
                    ActionType.OTHER.name     -> JournalTypes.Rating
                    ActionType.SKIPPED.name     -> JournalTypes.Skipped
                    else                                    -> JournalTypes.WrongType
                }
            }
            JournalHistoryType.HISTORY_TYPE_NOTE   -> JournalTypes.Note
        }
    }

    override fun getItemViewType(position: Int): Int
    {
        return getItemType(position).value
    }

    override fun getItemCount(): Int
    {
        return items.size
    }

    /**
     * Builds a holder for the type integer that getItemViewType produced. Each layout is inflated
     * with attachToRoot set to false, so RecyclerView attaches it itself.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        itemType: Int
                                   ): BasicJournalDataHolder
    {
        // WrongType, and any constant not listed here, gets an UnknownJournalDataHolder that wraps
        // a bare View instead of an inflated layout.
        return when (getEnumFromInt(itemType))
        {
            JournalTypes.Install    -> InstallJournalDataHolder(LayoutInflater.from(parent.context)
                                                                    .inflate(R.layout.journal_install_container, parent, false))
            JournalTypes.Uninstall   -> UninstallJournalDataHolder(LayoutInflater.from(parent.context)
                                                                    .inflate(R.layout.journal_uninstall_container, parent, false))
            JournalTypes.Planed     -> PlannedJournalDataHolder(LayoutInflater.from(parent.context)
                                                                       .inflate(R.layout.journal_planed_container, parent, false))
            JournalTypes.Skipped   -> SkippedJournalDataHolder(LayoutInflater.from(parent.context)
                                                                      .inflate(R.layout.journal_skipped_container, parent, false))
            JournalTypes.Note     -> NoteJournalDataHolder(LayoutInflater.from(parent.context)
                                                                 .inflate(R.layout.journal_note_container, parent, false))
            JournalTypes.Rating     -> RatingJournalDataHolder(LayoutInflater.from(parent.context)
                                                                       .inflate(R.layout.journal_rating_container, parent, false))
            else              -> UnknownJournalDataHolder(View(context))
        }
    }

    /**
     * All rendering for each kind lives in the holder's bindView, and the adapter only supplies
     * the entry at this position.
     */
    override fun onBindViewHolder(holder: BasicJournalDataHolder, position: Int)
    {
        holder.bindView(context, getItem(position), position, isComponentJournal)
    }

    companion object
    {
        // Builds a content description, for example Group_3 for group position 3.
        fun getContentDescriptionForUiElement(groupPosition: Int): String
        {
            return "Group_$groupPosition"
        }
        
        // The result ends with an underscore, for example LocationTree_2_ for group 2.
        fun getContentDescriptionForLocationTreeUiElement(groupPosition: Int): String
        {
            return "LocationTree_$groupPosition" + "_"
        }
    }
}
