package de.fenvora.conexoapplite.model.util

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * History entry of an assigned component:
 * - ACTION: install, uninstall, planned, other and skipped actions
 * - NOTE
 */
open class JournalHistoryEntry(val type: JournalHistoryType, var timeStamp: Date) : Serializable,
    Comparable<JournalHistoryEntry> {

    /**
     * Orders entries by time stamp only, so the type plays no part in sorting.
     */
    override fun compareTo(other: JournalHistoryEntry): Int {
        return this.timeStamp.compareTo(other.timeStamp)
    }


    val timeStampFormatted: String
        get() {
            // A new formatter on each call, using the device locale for month names.
            return SimpleDateFormat("dd MMM yyyy - HH:mm", Locale.getDefault()).format(timeStamp)
        }
}
