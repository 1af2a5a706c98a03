@file:JvmName("GeneralInfoListViewObjectKt")

package de.fenvora.conexoapplite.view.listViewAdapter.generalTab

/**
 * Adds a section only if it has a non-empty title and at least one child entry.
 */
fun MutableList<GeneralInfoListViewObject>.addIfChildrenNotNull(item: GeneralInfoListViewObject) {
    if(item.title.isNotEmpty() && item.getItemCount() > 0 ) { // ignore items without title or without children
        this.add(item)
    }
}
