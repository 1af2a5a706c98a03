/*
 * Builds the information tab for one component and keeps the activity footer in step with
 * scrolling. onCreateView reads the extras, then collects section objects in a fixed order:
 * general fields, trusted manufacturer attributes for the product and for the component,
 * individual key-value attributes for both, then the parent and child components.
 * ComponentLocationInfoUtil turns these sections into the list that the container adapter shows in
 * the RecyclerView. A scroll listener calls updateActivityFooter on every scroll, so the footer is
 * shown only once the list cannot scroll further down. The listView field and the component, which
 * is set by getExtras, are the shared state, and onCreateView sets both before the listener or the
 * footer update reads them.
 */
package de.fenvora.conexoapplite.view.componentInfo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import de.fenvora.conexoapplite.R
import de.fenvora.conexoapplite.model.component.Component
import de.fenvora.conexoapplite.model.manufacturer.TrustedAttribute
import de.fenvora.conexoapplite.model.manufacturer.TrustedAttributeKeyI18N
import de.fenvora.conexoapplite.view.listViewAdapter.generalTab.ComponentLocationListViewContainerAdapter
import de.fenvora.conexoapplite.view.listViewAdapter.generalTab.GeneralInfoAnimation
import de.fenvora.conexoapplite.view.listViewAdapter.generalTab.GeneralInfoKeyValueObject
import de.fenvora.conexoapplite.view.listViewAdapter.generalTab.GeneralInfoListViewObject
import de.fenvora.conexoapplite.view.listViewAdapter.generalTab.addIfChildrenNotNull
import de.fenvora.conexoapplite.view.listViewAdapter.generalTab.GeneralInfoListViewSingleObject
import de.fenvora.conexoapplite.view.listViewAdapter.generalTab.GeneralInfoRelatedComponentsObject
import de.fenvora.conexoapplite.view.util.ComponentLocationInfoUtil
import de.fenvora.conexoapplite.view.util.TabFragmentUtils
import de.fenvora.conexoapplite.view.util.TabFragmentUtils.getSingleObjectItem
import de.fenvora.conexoapplite.view.util.TrustedAttributeUtils

class TabFragmentComponentInfo : TabFragmentComponentUtils() {
    /**
     * Stays null until onCreateView finds it in the layout, and also if the layout has no such id.
     * While it is null, updateActivityFooter treats the list as not scrollable.
     */
    private var listView: RecyclerView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Extras must be read before any component call below, which all depend on them.
        getExtras()
        val view: View = inflater.inflate(R.layout.component_location_tab_fragment_information, container, false)
        // The order of the additions below is the order of the sections on screen. Each optional
        // section is guarded by its own null or empty check, so a missing product skips both
        // product sections without failing.
        val items: MutableList<GeneralInfoListViewObject> = ArrayList<GeneralInfoListViewObject>()
        /** General **/
        items.addIfChildrenNotNull(getComponentUiInfoGeneral(component))
        /** Trusted Manufacturer Product-Attributes **/
        if (!component?.product?.trustedAttributes.isNullOrEmpty()) items.addIfChildrenNotNull(getComponentAttributesFromList(R.string.Component_Info_Title_Trusted_Manufacturer_Product_Attributes, component!!.product!!.trustedAttributes!!.toMutableList()))
        /** Trusted Manufacturer Component-Attributes **/
        if (!component?.trustedAttributes.isNullOrEmpty()) items.addIfChildrenNotNull(getComponentAttributesFromList(R.string.Component_Info_Title_Trusted_Manufacturer_Component_Attributes, component!!.trustedAttributes!!.toMutableList()))
        /** Individual Product-Attributes **/
        if (!component?.product?.keyValues.isNullOrEmpty()) items.addIfChildrenNotNull(TabFragmentUtils.getIndividualAttributesFromList(context!!, R.string.Component_Info_Title_Individual_Product_Attributes, component!!.product!!.keyValues!!.toMutableList()))
        /** Individual Component-Attributes **/
        if (!component?.keyValues.isNullOrEmpty()) items.addIfChildrenNotNull(TabFragmentUtils.getIndividualAttributesFromList(context!!, R.string.Component_Info_Title_Individual_Component_Attributes, component!!.keyValues!!.toMutableList()))
        /** Parent-Component **/
        if (component?.parentComponent != null) {
            // The parent is listed only when its tid is non-empty. Both related-component sections
            // use plain add rather than addIfChildrenNotNull, because the checks in front already
            // ensure the list has at least one element.
            if (!component?.parentComponent?.tid.isNullOrEmpty()) items.add(GeneralInfoRelatedComponentsObject(context!!.resources.getString(R.string.Component_Info_Title_Parent_Component), mutableListOf(component!!.parentComponent!!), false))
        }
        /** Child-Component **/
        if (!component?.childComponents.isNullOrEmpty()) items.add(GeneralInfoRelatedComponentsObject(context!!.resources.getString(R.string.Component_Info_Title_Child_Component), component!!.childComponents!!.toMutableList(), true))
        /** Recycler **/
        listView = view.findViewById(R.id.component_location_information_list)
        // If the list view is missing, no adapter or animator is set. The sections are still
        // counted below for the no-data text.
        if (listView != null) {
            // The expand animation duration comes from an integer resource and is widened to Long
            // for GeneralInfoAnimation.
            listView?.setItemAnimator(GeneralInfoAnimation(getResources().getInteger(R.integer.AnimationExpandDuration).toLong()))
            val recyclerLayoutManager = LinearLayoutManager(this@TabFragmentComponentInfo.getContext(), LinearLayoutManager.VERTICAL, false)
            // The adapter receives the list derived by ComponentLocationInfoUtil, not the section
            // list itself.
            val listViewObjectList = ComponentLocationInfoUtil.getGeneralInfoListItems(items)
            val recyclerAdapter = ComponentLocationListViewContainerAdapter(context!!, listViewObjectList)
            listView?.let {
                // setHasFixedSize tells the RecyclerView that changes to the adapter's content do
                // not change the view's own size, so it can skip a full relayout on item updates.
                it.setHasFixedSize(true)
                it.layoutManager = recyclerLayoutManager
                it.adapter = recyclerAdapter
            }
        }
        /** ScrollListener **/
        initFooterScrollListener()

        // Passes the number of sections, not the number of rows. For example, a component with
        // only child components gives at least 1 here, so the count is non-zero.
        showNoDataAvailableText(view, items.size, R.id.ComponentInfoTabNoDataAvialable)
        // Sets the footer once for the freshly built list, before any scroll event has happened.
        updateActivityFooter()
        return view
    }

    private fun initFooterScrollListener() {
        val footerScrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                updateActivityFooter()
            }
        }
        // Removes every scroll listener on the view, including any left from an earlier call, so
        // repeated calls never stack footer listeners.
        listView?.clearOnScrollListeners()
        listView?.addOnScrollListener(footerScrollListener)
    }

    override fun updateActivityFooter() {
        // Direction 1 means downward. At the bottom of the list, or with no list view, canScroll
        // is false and the footer is shown. While more rows lie below, the footer is hidden.
        val canScroll: Boolean = listView?.canScrollVertically(1) ?: false
        // This is a call on ComponentInfoActivity itself, not on this fragment's host activity
        // instance.
        ComponentInfoActivity.showFooter(!canScroll)
    }

    /**
     * Item General
     */
    private fun getComponentUiInfoGeneral(component: Component?): GeneralInfoKeyValueObject {
        val dataSet: MutableList<GeneralInfoListViewSingleObject> = ArrayList()
        // The section starts with an empty dataSet. Each addSingleFilteredItem call below passes a
        // parameter key, a localized label and a value that may be null.
        val item = GeneralInfoKeyValueObject(context!!.resources.getString(R.string.Component_Info_General_Title), dataSet)
        // With a null component the General section comes back with an empty dataSet.
        if (component == null) return item

        /**
         * Manufacturer/OriginalManufacturer
         */
        item.addSingleFilteredItem(context!!, getSingleObjectItem("originalManufacturer", context!!.resources.getString(R.string.Component_Info_General_Manufacturer_Name), getManufacturerAndOriginalManufacturerText(component.product?.manufacturer?.name, component.product?.originalManufacturer)))

        /**
         * Component Type
         */
        item.addSingleFilteredItem(context!!, getSingleObjectItem("componentType", context!!.resources.getString(R.string.Component_Info_General_Type), component.product?.componentType))
        /**
         * Article Number Extern
         */

        item.addSingleFilteredItem(context!!, getSingleObjectItem("articleNumberExt", context!!.resources.getString(R.string.Component_Info_General_Article_Number_Ext), component.product?.articleNumberExt))
        /**
         * Customer Article Number
         */
        item.addSingleFilteredItem(context!!, getSingleObjectItem("customerArticleNumber", context!!.resources.getString(R.string.Component_Info_General_Customer_Article_Number), component.product?.customerArticleNumber))
        /**
         * Production Date
         */
        item.addSingleFilteredItem(context!!, getSingleObjectItem("productionDate", context!!.resources.getString(R.string.Component_Info_General_Production_Date), component.getProductionDateFormatted()))

        /**
         * Batch Number
         */
        item.addSingleFilteredItem(context!!, getSingleObjectItem("batchNumber", context!!.resources.getString(R.string.Component_Info_General_Batch_Number), component.batchNumber))

        /**
         * Customer Order Number
         */
        item.addSingleFilteredItem(context!!, getSingleObjectItem("customerOrderNumber", context!!.resources.getString(R.string.Component_Info_General_Customer_Order_Number), component.customerOrderNumber))

        /**
         * Order Number
         */
        item.addSingleFilteredItem(context!!, getSingleObjectItem("orderNumber", context!!.resources.getString(R.string.Component_Info_General_Order_Number), component.orderNumber))

        /**
         * Manufacturer Serialnumber
         */
        item.addSingleFilteredItem(context!!, getSingleObjectItem("manufacturerSerialnumber", context!!.resources.getString(R.string.Component_Info_General_Manufacturer_Serialnumber), component.manufacturerSerialnumber))

        /**
         * Project Codeword
         */
        item.addSingleFilteredItem(context!!, getSingleObjectItem("projectCodeword", context!!.resources.getString(R.string.Component_Info_General_Project_Codeword), component.projectCodeword))

        /**
         * Delivery Number
         */
        item.addSingleFilteredItem(context!!, getSingleObjectItem("deliveryNumber", context!!.resources.getString(R.string.Component_Info_General_Delivery_Number), component.deliveryNumber))

        /**
         * Delivery Date
         */
        item.addSingleFilteredItem(context!!, getSingleObjectItem("deliveryDate", context!!.resources.getString(R.string.Component_Info_General_Delivery_Date), component.getDeliveryDateFormatted()))

        /**
         * Product Information
         */
        item.addSingleFilteredItem(context!!, getSingleObjectItem("articleDescriptionL", context!!.resources.getString(R.string.Component_Info_General_Product_Information), component.product?.productI18N?.articleDescriptionL))

        // The fields appear in the order of the calls above. The two date fields use the
        // component's formatted getters rather than raw values.
        return item
    }

    /**
     * Joins the two manufacturer names into one display text. With an empty name the result is ""
     * whatever the original manufacturer is. With name "A" and no original manufacturer it returns
     * "A". With name "A" and original "B" it returns "B", the localized created-by text, then "A",
     * separated by spaces.
     */
    private fun getManufacturerAndOriginalManufacturerText(name: String?, originalManufacturer: String?): String? {
        if (name.isNullOrEmpty()) return ""
        if (originalManufacturer.isNullOrEmpty()) return name
        return originalManufacturer + " " + getString(R.string.Component_Info_General_Manufacturer_Original_CreatedBy) + " " + name
    }

    /**
     * Builds one trusted-attribute section whose title is the given string resource id. Callers
     * pass only non-empty lists, yet a null or empty list still yields a titled section with no
     * rows.
     */
    private fun getComponentAttributesFromList(title: Int, trustedAttributes: MutableList<TrustedAttribute>?): GeneralInfoKeyValueObject {
        val dataSet: MutableList<GeneralInfoListViewSingleObject> = ArrayList()
        val item = GeneralInfoKeyValueObject(context!!.resources.getString(title), dataSet)
        if (!trustedAttributes.isNullOrEmpty()) {
            // Only the attributes returned by filterTrustedAttributes become rows, in the order it
            // returns them. Each row takes its label from getTrustedAttributeKey and its value
            // from getTrustedAttributeValue.
            for (attribute in TrustedAttributeUtils.filterTrustedAttributes(trustedAttributes.toTypedArray())) {
                val parameter = getTrustedAttributeParameterName(attribute)
                item.addSingleFilteredItem(context!!, getSingleObjectItem(parameter, TrustedAttributeUtils.getTrustedAttributeKey(attribute), TrustedAttributeUtils.getTrustedAttributeValue(attribute)))
            }
        }
        return item
    }

    /**
     * Retrieves parameterName from a given dataSet element of type TrustedAttribute ...
     *
     * @param attribute a given DataSet element of type TrustedAttribute
     * @return parameterName as string
     */
    private fun getTrustedAttributeParameterName(attribute: TrustedAttribute): String {
        // Only the first localized key entry is consulted. The result is "" when the array is null
        // or empty, or when that first entry's businessId is null.
        val trustedAttributeKeyI18NArray: Array<TrustedAttributeKeyI18N>? = attribute.trustedAttributeKeysI18N
        if (trustedAttributeKeyI18NArray.isNullOrEmpty()) return ""
        return trustedAttributeKeyI18NArray[0].businessId ?: ""
    }
}
