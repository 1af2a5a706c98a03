package de.fenvora.conexoapplite.view.listViewAdapter.journalTab.journalItems

// kinds of journal entries, each with its numeric value
enum class JournalTypes(val value: Int) {
    /**
     * Enum order matches each value, from 0 to 6.
     */
    Install(0),
    Uninstall(1),
    Planed(2),
    Note(3),
    Rating(4),
    Skipped(5),
    WrongType(6)
}
