/*
 * Models a group header that collects its key-value children and its related-component children in
 * two separate lists, with a mutable expanded flag that starts as false.
 */
package de.fenvora.conexoapplite.view.listViewAdapter.generalTab.listViewElements

class GeneralInfoHeaderItem(val groupPosition: Int, val title: String) : GeneralInfoItem()
{
    private val keyValue =  mutableListOf<GeneralInfoKeyValueItem>()
    private val relatedComponents = mutableListOf<GeneralInfoRelatedComponentItem>()
    var isExpanded = false

    fun addKeyValueItem(item : GeneralInfoKeyValueItem) {
        keyValue.add(item)
    }

    fun addRelatedComponentItem(item : GeneralInfoRelatedComponentItem) {
        relatedComponents.add(item)
    }

    /**
     * Returns the internal list itself, not a copy, so changes made through this property alter
     * the header's own children.
     */
    val keyValueItems : MutableList<GeneralInfoKeyValueItem> get() {
        return keyValue
    }

    val relatedComponentItem : MutableList<GeneralInfoRelatedComponentItem> get() {
        return relatedComponents
    }
}
