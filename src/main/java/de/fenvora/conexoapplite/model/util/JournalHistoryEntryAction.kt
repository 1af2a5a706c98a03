package de.fenvora.conexoapplite.model.util

import de.fenvora.conexoapplite.model.component.Action
import de.fenvora.conexoapplite.model.enums.ActionType
import java.io.Serializable

/**
 * Action history entry of an assigned component.
 * OTHER actions use their content update time as time stamp.
 */
class JournalHistoryEntryAction(val action: Action) : JournalHistoryEntry(JournalHistoryType.HISTORY_TYPE_ACTION, action.dateCreated!!), Serializable {

    /**
     * Runs after the superclass constructor, so OTHER actions replace the creation date with the
     * content update time. Either date being null throws.
     */
    init {
        when (action.actionType) {
            ActionType.OTHER.name -> timeStamp = action.contentUpdated!!
        }
    }
}
