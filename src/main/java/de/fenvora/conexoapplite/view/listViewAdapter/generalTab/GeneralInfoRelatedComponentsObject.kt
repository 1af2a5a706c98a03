/*
 * A list group of related components, whose item count is simply the number of components it
 * holds. areChildComponents defaults to true.
 */
package de.fenvora.conexoapplite.view.listViewAdapter.generalTab

import de.fenvora.conexoapplite.model.component.Component

class GeneralInfoRelatedComponentsObject(
    title: String,
    var relatedComponents: List<Component>,
    val areChildComponents: Boolean = true
) : GeneralInfoListViewObject(title) {

    override fun getItemCount(): Int {
        return relatedComponents.count()
    }

}
