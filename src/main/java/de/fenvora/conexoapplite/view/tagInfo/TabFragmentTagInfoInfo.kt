/*
 * Shows the information tab for a tagged location as a vertical list of sections. One section
 * holds the location's individual key-value attributes and another holds the components installed
 * by its install actions. Each section is added only when its source is non-empty. A "no data"
 * text appears when no section was built. The footer of TagInfoActivity is shown whenever the list
 * cannot scroll further down, checked once at creation and then on every scroll.
 */
package de.fenvora.conexoapplite.view.tagInfo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.fenvora.conexoapplite.R
import de.fenvora.conexoapplite.model.component.Action
import de.fenvora.conexoapplite.model.component.Component
import de.fenvora.conexoapplite.view.listViewAdapter.generalTab.ComponentLocationListViewContainerAdapter
import de.fenvora.conexoapplite.view.listViewAdapter.generalTab.GeneralInfoAnimation
import de.fenvora.conexoapplite.view.listViewAdapter.generalTab.GeneralInfoListViewObject
import de.fenvora.conexoapplite.view.listViewAdapter.generalTab.GeneralInfoRelatedComponentsObject
import de.fenvora.conexoapplite.view.listViewAdapter.generalTab.addIfChildrenNotNull
import de.fenvora.conexoapplite.view.util.ComponentLocationInfoUtil
import de.fenvora.conexoapplite.view.util.TabFragmentUtils

class TabFragmentTagInfoInfo : TabFragmentTagInfoUtils() {
    /**
     * Stays null if the layout lacks the list id, which makes the footer logic treat the tab as
     * fully scrolled.
     */
    private var listView: RecyclerView? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        //Get information from parent
        getExtras()

        val v: View = inflater.inflate(
            R.layout.component_location_tab_fragment_information,
            container,
            false
        )

        val generalInfoListViewObject: MutableList<GeneralInfoListViewObject> = ArrayList()
        // Requires a non-null and non-empty keyValues array; a copy is passed on as a mutable
        // list.
        if (this.taggedLocation?.keyValues != null && this.taggedLocation?.keyValues!!.isNotEmpty()) {
            val list = this.taggedLocation?.keyValues!!.toMutableList()
            val individualAttr =
                TabFragmentUtils.getIndividualAttributesFromList(
                    context!!,
                    R.string.TaggedLocation_Info_Title_Individual_TaggedLocations_Attributes,
                    list
                )
            generalInfoListViewObject.addIfChildrenNotNull(individualAttr)
        }
        if (this.taggedLocation?.installedComponents != null && this.taggedLocation?.installedComponents!!.isNotEmpty()) {
            // An empty result still produces a titled section, for example when every install
            // action has a null component.
            val taggedLocationInstallComponents = getComponentsFromInstallAction(this.taggedLocation?.installedComponents!!)
            val componentTitle = context!!.resources.getString(R.string.TaggedLocation_Info_Title_Installed_Components)
            generalInfoListViewObject.add(GeneralInfoRelatedComponentsObject(componentTitle, taggedLocationInstallComponents, true))
        }

        // The list must be assigned before initFooterScrollListener, whose safe calls would do
        // nothing on null.
        listView = v.findViewById(R.id.component_location_information_list)
        //Init footer listener after listView was initialised
        initFooterScrollListener()

        listView = v.findViewById(R.id.component_location_information_list)
        if (null != listView) {
            //Item animator using the configured expand duration
            val animationExpandDuration =
                resources.getInteger(R.integer.AnimationExpandDuration).toLong()
            listView?.itemAnimator = GeneralInfoAnimation(animationExpandDuration)
            //setLayoutManager, LayoutManager is independent from data source itself, which itself holds just the data set
            val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

            //Set calculated list items with the corresponding view type
            val listItems = ComponentLocationInfoUtil.getGeneralInfoListItems(generalInfoListViewObject)
            val adapter =
                ComponentLocationListViewContainerAdapter(context!!, listItems)

            // Declares that adapter changes do not alter the RecyclerView's own size.
            listView?.setHasFixedSize(true)
            listView?.layoutManager = layoutManager
            listView?.adapter = adapter
        }

        // Counts sections, not rows: with zero sections the no-data text becomes visible.
        showNoDataAvailableText(v, generalInfoListViewObject.size, R.id.TaggedLocationInfoTabNoDataAvialable)
        //Initialize footer
        updateActivityFooter()
        return v
    }

    /**
     * Init the scroll listener to handle footer visibility.
     * Show the footer when the end of the list is reached.
     */
    private fun initFooterScrollListener() {
        // Each scroll re-checks whether the end has been reached.
        val listener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // show the footer if we cannot scroll down anymore
                updateActivityFooter()
            }
        }

        // Clears all listeners first, so calling this more than once leaves just one footer
        // listener.
        listView?.clearOnScrollListeners()
        listView?.addOnScrollListener(listener)
    }

    override fun updateActivityFooter() {
        // show the footer if we cannot scroll down anymore
        val canScrollDown = listView?.canScrollVertically(1) ?: false
        // Called on the TagInfoActivity class, not on the fragment's host instance.
        TagInfoActivity.showFooter(!canScrollDown)
    }

    /**
     * Keeps the order of the actions and skips those without a component, so three actions with
     * one null component give two components.
     */
    private fun getComponentsFromInstallAction(installActions: Array<Action>): List<Component> {
        val componentList: MutableList<Component> = ArrayList()
        for (action in installActions) {
            val component = action.component
            if (component != null) {
                componentList.add(component)
            }
        }
        return componentList
    }
}
