package de.fenvora.conexoapplite.model.util

/**
 * Type of History entry of an assigned component:
 * - ACTION: install, uninstall, planned, other and skipped actions
 * - NOTE
 */
enum class JournalHistoryType {
      /**
       * Tells an entry's kind apart without a type check on the subclass.
       */
      HISTORY_TYPE_ACTION
    , HISTORY_TYPE_NOTE
}
