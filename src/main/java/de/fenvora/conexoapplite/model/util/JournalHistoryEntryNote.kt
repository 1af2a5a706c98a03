package de.fenvora.conexoapplite.model.util

import de.fenvora.conexoapplite.model.common.Note
import java.io.Serializable

/**
 * Note history entry of an assigned component.
 */
class JournalHistoryEntryNote(val note: Note ) : JournalHistoryEntry(JournalHistoryType.HISTORY_TYPE_NOTE, note.dateCreated!!), Serializable
