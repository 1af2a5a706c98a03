/*
 * Collects a component's actions and notes into one flat list of journal entries and serves slices
 * of it. The constructor keeps actions of five action types, then appends every note, so the list
 * is unsorted with actions first in input order. Callers read historySize and then request a
 * window with getHistory.
 */
package de.fenvora.conexoapplite.model.util

import de.fenvora.conexoapplite.model.common.Note
import de.fenvora.conexoapplite.model.component.Action
import de.fenvora.conexoapplite.model.enums.ActionType
import java.io.Serializable

/**
 * History of an assigned component:
 * - ACTION: install, uninstall, planned, other and skipped actions
 * - NOTE
 */
class JournalHistory(actionList: Array<Action>?, noteList: Array<Note>?) : Serializable{

    private var entries = arrayOf<JournalHistoryEntry>()
    private var maxEntries = 0

    init {
        if (actionList != null && actionList.isNotEmpty()){
            actionList.forEach { action ->
                when (action.actionType) {
                    // Actions of any other type are dropped and not counted.
                    ActionType.INSTALL.name, ActionType.UNINSTALL.name, ActionType.PLANNED.name, ActionType.OTHER.name, ActionType.SKIPPED.name -> {
                        entries += JournalHistoryEntryAction(action)
                        maxEntries++
                    }
                }
            }
        }

        if (noteList != null && noteList.isNotEmpty()){
            noteList.forEach { note ->
                entries += JournalHistoryEntryNote(note)
                maxEntries++
            }
        }
    }


    val historySize: Int
        get() =  maxEntries


    /**
     * Returns up to requestEntry entries starting at fromEntry, clamped to the end; e.g. 10
     * entries, request 5 from 8 gives entries 8 and 9.
     */
    fun getHistory(requestEntry: Int, fromEntry: Int): Array<JournalHistoryEntry>? {
        if(entries.isEmpty()) return null
        if(fromEntry >= entries.size) return null

        // Get maximal history for request
        val toEntry = if((requestEntry + fromEntry) > maxEntries) maxEntries - fromEntry else requestEntry
        val toIndex =  toEntry + fromEntry
        return entries.copyOfRange(fromEntry, toIndex)
    }

}
