package de.fenvora.conexoapplite.view.listViewAdapter.generalTab

/**
 * One key-value row: the title is used for filtering, and the row is listed only if both its
 * description and value are non-empty.
 */
data class GeneralInfoListViewSingleObject(
    var parameterTitle: String,
    var parameterDescription: String,
    var parameterValue: String)
