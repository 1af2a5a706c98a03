/*
 * Immutable key-value row that carries its group index, its position and its group count.
 */
package de.fenvora.conexoapplite.view.listViewAdapter.generalTab.listViewElements

class GeneralInfoKeyValueItem(
    val groupPosition: Int,
    val position: Int,
    val groupCount: Int,
    val key: String,
    val value: String) : GeneralInfoItem()
