/*
 * Builds a titled group of key-value rows for the general info list. Each incoming row first goes
 * through a visibility check driven by the settings in GeneralInfoKeyValueFilter. That check may
 * overwrite the row's value with a resource default or blank it. A row is then kept only if its
 * description and value are both non-empty, so blanked rows drop out. getItemCount reports how
 * many rows were kept.
 */
package de.fenvora.conexoapplite.view.listViewAdapter.generalTab

import android.content.Context

import de.fenvora.conexoapplite.R
import de.fenvora.conexoapplite.customization.GeneralInfoKeyValueFilter
import de.fenvora.conexoapplite.view.listViewAdapter.generalTab.GeneralKeyValueObjectHelper.ComponentInfoVisibility

class GeneralInfoKeyValueObject(
    title: String,
    var singleObjects: MutableList<GeneralInfoListViewSingleObject>
) : GeneralInfoListViewObject(title) {

    override fun getItemCount(): Int {
        return singleObjects.count()
    }


    /**
     * Despite the name, this also rejects rows whose description or value is empty, not only null
     * rows.
     */
    private fun addSingleItemIfNotNull(item: GeneralInfoListViewSingleObject?) {
        if(item?.parameterDescription?.isNotEmpty() == true && item.parameterValue.isNotEmpty()) {
            singleObjects.add(item)
        }
    }

    /**
     * The item is changed in place: the caller's object gets the filtered parameterValue.
     */
    fun addSingleFilteredItem(context: Context, item: GeneralInfoListViewSingleObject?) {
        val filteredItem = filterSingleItem(context, item)
        addSingleItemIfNotNull(filteredItem)
    }

    private fun filterSingleItem(context: Context, item: GeneralInfoListViewSingleObject?): GeneralInfoListViewSingleObject? {
        if(item == null) {
            return null
        }
        val visibility = checkItemVisibility(item)
        when(visibility) {
            ComponentInfoVisibility.OptionalShow -> {
                // Any existing value is replaced by the resource string whenever the row is only
                // optionally shown.
                val defaultValue = context.getString(R.string.Component_TrustedITRL_DefaultValue)
                item.parameterValue = defaultValue
            }
            ComponentInfoVisibility.DontShow -> {
                // An empty value makes addSingleItemIfNotNull drop the row.
                item.parameterValue = ""
            }
            else -> {}
        }
        return item

    }

    /**
     * Checks run in a fixed order: an exact match on the reserved title, then the visible,
     * optional and invisible lists, then the default. The first match decides. List entries match
     * as substrings, so a title found in both the visible and invisible lists is shown.
     */
    private fun checkItemVisibility(item: GeneralInfoListViewSingleObject): ComponentInfoVisibility {
        // if compo info item is the single dynamic item
        val parameterTitle = item.parameterTitle
        if(parameterTitle == GeneralKeyValueObjectHelper.generalInfoKeyValueParameterTitle)
            return GeneralInfoKeyValueFilter.keyValueVisibility

        // filtering with values for show, hide, and optional show
        val filterValuesVisibleElements = GeneralInfoKeyValueFilter.filterValuesVisibleElements
        if(!filterValuesVisibleElements.isNullOrEmpty())
            if(filterValuesVisibleElements.any { parameterTitle.contains(it) })
                return ComponentInfoVisibility.Show

        val filterValuesOptionalElements = GeneralInfoKeyValueFilter.filterValuesOptionalElements
        if(!filterValuesOptionalElements.isNullOrEmpty())
            if(filterValuesOptionalElements.any { parameterTitle.contains(it) })
                return ComponentInfoVisibility.OptionalShow

        val filterValuesInvisibleElements = GeneralInfoKeyValueFilter.filterValuesInvisibleElements
        if(!filterValuesInvisibleElements.isNullOrEmpty())
            if(filterValuesInvisibleElements.any { parameterTitle.contains(it) })
                return ComponentInfoVisibility.DontShow

        return GeneralInfoKeyValueFilter.defaultVisibility
    }


}
