package de.fenvora.conexoapplite.view.listViewAdapter.generalTab

/**
 * One titled section of the general info list; the subclasses count its rows.
 */
abstract class GeneralInfoListViewObject(val title: String) {
    /**
     * Zero makes addIfChildrenNotNull drop the section.
     */
    abstract fun getItemCount(): Int
}

/**
 * Adds a section only if it has a non-empty title and at least one child entry.
 */
fun MutableList<GeneralInfoListViewObject>.addIfChildrenNotNull(item: GeneralInfoListViewObject) {
    if(item.title.isNotEmpty() && item.getItemCount() > 0 ) { // ignore items without title or without children
        // Sections keep the order of the calls.
        this.add(item)
    }
}
