/*
 * Row listing the related components of one group, with a flag marking whether they are child
 * components.
 */
package de.fenvora.conexoapplite.view.listViewAdapter.generalTab.listViewElements

import de.fenvora.conexoapplite.model.component.Component

class GeneralInfoRelatedComponentItem(val groupPosition: Int, val relatedComponents: List<Component>, val areChildComponents: Boolean) : GeneralInfoItem()
