package de.fenvora.conexoapplite.view.listViewAdapter.generalTab

/**
 * One titled section of the general info list; the subclasses count its rows.
 */
abstract class GeneralInfoListViewObject(val title: String) {
    abstract fun getItemCount(): Int
}
