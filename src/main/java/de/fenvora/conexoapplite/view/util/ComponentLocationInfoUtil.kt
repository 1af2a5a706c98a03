/*
 * Fills the installation-status header of the component and tagged-location info screens with
 * either a "not installed" text or a horizontal, non-interactive breadcrumb list of locations.
 * getLocationTreeFromTagLocation walks parent locations upward from a tagged location. If any
 * location repeats, it replaces the whole chain with a single error entry. It returns the chain
 * ordered root-first, and showStatusLocationTreeInToolbar hands that list to the breadcrumb
 * adapter. The remaining helpers group general-info objects into header items, show a popup for
 * the validation-warning state, and re-enable click listeners on visible journal rows.
 */
package de.fenvora.conexoapplite.view.util

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import de.fenvora.conexoapplite.R
import de.fenvora.conexoapplite.controller.handler.InfoState
import de.fenvora.conexoapplite.model.location.Location
import de.fenvora.conexoapplite.model.location.TaggedLocation
import de.fenvora.conexoapplite.model.persistence.MasterDomain
import de.fenvora.conexoapplite.view.listViewAdapter.ComponentLocationLocationTreeAdapter
import de.fenvora.conexoapplite.view.listViewAdapter.generalTab.GeneralInfoKeyValueObject
import de.fenvora.conexoapplite.view.listViewAdapter.generalTab.GeneralInfoListViewObject
import de.fenvora.conexoapplite.view.listViewAdapter.generalTab.GeneralInfoRelatedComponentsObject
import de.fenvora.conexoapplite.view.listViewAdapter.generalTab.listViewElements.GeneralInfoHeaderItem
import de.fenvora.conexoapplite.view.listViewAdapter.generalTab.listViewElements.GeneralInfoKeyValueItem
import de.fenvora.conexoapplite.view.listViewAdapter.generalTab.listViewElements.GeneralInfoRelatedComponentItem
import de.fenvora.conexoapplite.view.listViewAdapter.journalTab.journalItems.BasicJournalDataHolder

object ComponentLocationInfoUtil {

    enum class InfoViewType {
        ComponentInfo, TaggedLocationInfo
    }

    /**
     * When isBuildIn is true, taggedLocation must be non-null because it is force-unwrapped. When
     * it is false, taggedLocation is ignored. Each branch hides one of the two views and leaves
     * the other view's visibility as it already was.
     */
    fun showStatusLocationTreeInToolbar(parentView: View,
                                        context: Context,
                                        infoViewType: InfoViewType,
                                        isBuildIn: Boolean,
                                        taggedLocation: TaggedLocation? = null,
                                        showTaggedLocationInList: Boolean = true) {
        val installationTreeIcon = parentView.findViewById<ImageView>(R.id.component_location_location_installed_icon)
        UiUtils.setColorOfImage(context, installationTreeIcon, R.color.ComponentLocationHeaderInstallationTreeColor)

        val locationHierarchyRecyclerView = parentView.findViewById<RecyclerView>(R.id.component_location_breadcrumbs)
        val statusTextView = parentView.findViewById<TextView>(R.id.component_location_location_installed_type)
        if (!isBuildIn) {
            // The wording of the not-installed text depends on which kind of info screen owns the
            // header.
            val statusText: String = when (infoViewType) {
                InfoViewType.ComponentInfo -> context.getString(R.string.Component_Location_NotInstalled)
                InfoViewType.TaggedLocationInfo -> context.getString(R.string.Location_Info_Location_Installation_NotInstalled)
            }

            statusTextView.text = statusText
            locationHierarchyRecyclerView.visibility = View.GONE
        } else {
            val locationTree = getLocationTreeFromTagLocation(context, taggedLocation!!, showTaggedLocationInList)
            statusTextView.visibility = View.GONE
            val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            val txtColor = ContextCompat.getColor(context, R.color.ComponentLocationHeaderInstallationTreeColor)
            val locationTreeAdapter = ComponentLocationLocationTreeAdapter(locationTree, context, txtColor)
            locationHierarchyRecyclerView.setHasFixedSize(true)
            locationHierarchyRecyclerView.layoutManager = layoutManager
            locationHierarchyRecyclerView.adapter = locationTreeAdapter
            // The list runs root-first, so the last index holds the tagged location (or its own
            // location when that entry is left out), which keeps the most specific crumb in view.
            locationHierarchyRecyclerView.scrollToPosition(locationTree.size - 1)
            locationHierarchyRecyclerView.isEnabled = false
        }
    }

     /**
      * Returns half of the toolbar's declared layout width after subtracting the navigation icon's
      * intrinsic width (0 when there is no icon). For example, a width of 400 and an icon width of
      * 48 give (400 - 48) / 2 = 176. This uses layoutParams.width, not the measured width.
      */
     fun calculateMarginInstallationTree(parentView: View): Int {
        val toolbar = parentView.findViewById<Toolbar>(R.id.productLocationtoolbarBack)
        val paddingStart = toolbar.navigationIcon?.intrinsicWidth ?:0

        return (toolbar.layoutParams.width - paddingStart)/2
    }

    /**
     * Only DATA_AVAILABLE_WITH_VALIDATION_WARNING opens a popup, which uses the
     * expired-certificate title and text. Null and every other state do nothing.
     */
    fun showInfoStatePopup(context: Context, infoState: InfoState?) {
        if (infoState != null) {
            when (infoState) {
                InfoState.DATA_AVAILABLE_WITH_VALIDATION_WARNING -> {
                    val title = context.getString(R.string.Portal_Scan_Error_Message_Title_Expired_Certificate)
                    val message = context.getString(R.string.Portal_Scan_Error_Message_Text_Expired_Certificate)
                    PopupUtils.showPopup(context, title, message)
                }
                else -> {
                }
            }
        }
    }

    fun getLocationTreeFromTagLocation(context: Context, tagLocation: TaggedLocation,
                                       showTaggedLocationInList: Boolean,
                                       maxAmountLocationItems: Int = -1): List<MasterDomain> {
        // Each loop pass appends the current location and then moves to its parent, so the list is
        // built child-first and reversed only at the end.
        var currentLocation: Location? = tagLocation.location
        val locationTreeMutable: MutableList<MasterDomain> = ArrayList()
        if (showTaggedLocationInList) {
            locationTreeMutable.add(tagLocation)
        }
        while (currentLocation != null) {
            // A location that is already in the list means the parent chain loops. The whole
            // collected chain, including the tagged location, is dropped in favour of one error
            // entry.
            if (locationTreeMutable.contains(currentLocation)) {
                locationTreeMutable.clear() //Installation tree is invalid, because it has a loop.
                locationTreeMutable.add(getErrorTaggedLocation(context))
                break
            }
            locationTreeMutable.add(currentLocation)
            currentLocation = currentLocation.parentLocation
            // A negative limit means no limit. The size check runs after each append and counts
            // the tagged location when it was added. With a limit of 2 and the tagged location
            // shown, the result is the tagged location plus its direct location. A limit of 0
            // still lets one location through.
            if (maxAmountLocationItems >= 0) {
                if (locationTreeMutable.size >= maxAmountLocationItems) {
                    break
                }
            }
        }
        // For example, tagged T at location A, where A's parent is B and B has no parent: the list
        // is built as [T, A, B] and returned as the reversed view [B, A, T].
        return locationTreeMutable.asReversed()
    }

    /**
     * The error entry is a fresh TaggedLocation whose only set field is its name, so the caller
     * receives the error text as a one-item chain.
     */
    private fun getErrorTaggedLocation(context: Context): TaggedLocation {
        val errorTaggedLocation = TaggedLocation()
        errorTaggedLocation.name = context.getString(R.string.Component_Info_Location_Installation_Error)
        return errorTaggedLocation
    }


    /**
     * Each header keeps the index of its source object in the input list. Input objects of any
     * other type are skipped, which leaves gaps in those indices. Key-value rows carry the header
     * index, their own position and the group size. A related-components object becomes a header
     * holding exactly one item that carries the whole component list.
     */
    fun getGeneralInfoListItems(items: List<GeneralInfoListViewObject>): List<GeneralInfoHeaderItem> {
        val resultList = mutableListOf<GeneralInfoHeaderItem>()
        items.forEachIndexed { index, item ->
            if (item is GeneralInfoKeyValueObject) {
                val  newHeader = GeneralInfoHeaderItem(index, item.title)
                item.singleObjects.forEachIndexed { keyValueIndex, element ->
                    newHeader.addKeyValueItem(GeneralInfoKeyValueItem(index, keyValueIndex, item.singleObjects.size, element.parameterDescription, element.parameterValue))
                }
                resultList.add(newHeader)
            }else if (item is GeneralInfoRelatedComponentsObject){
                val newHeader = GeneralInfoHeaderItem(index, item.title)
                newHeader.addRelatedComponentItem(GeneralInfoRelatedComponentItem(index, item.relatedComponents, item.areChildComponents))
                resultList.add(newHeader)
            }
        }
        return resultList
    }

    /**
     * Only rows currently attached as children of the RecyclerView are reached. A null view counts
     * as zero children and does nothing, and only BasicJournalDataHolder holders are enabled.
     */
    fun enableJournalItemClickListener(recyclerView: RecyclerView?) {
        val amountChilds = recyclerView?.childCount ?: 0
        for (i in 0 until amountChilds) {
            val childView = recyclerView?.getChildAt(i)
            if(childView != null){
                val holder = recyclerView?.findContainingViewHolder(childView)
                if(holder is BasicJournalDataHolder){
                    holder.enableClickListener()
                }
            }
        }
    }
}
