/*
 * Shows collapsible groups in one flat list, where each header is followed by its key/value rows
 * and then its related-component rows while it is expanded. Each element is mapped to one of three
 * view types. Every group starts expanded in the constructor. Tapping a header's button rotates
 * its arrow, then inserts or removes that group's rows directly in the flat list and notifies the
 * RecyclerView of the changed range. The companion builds the content descriptions set on every
 * bound view from group and child numbers.
 */
package de.fenvora.conexoapplite.view.listViewAdapter.generalTab

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fenvora.mytestapplication.ViewHolder.BasicComponentInfoDataHolder
import com.fenvora.mytestapplication.ViewHolder.HeaderViewHolder
import com.fenvora.mytestapplication.ViewHolder.KeyValueViewHolder

import de.fenvora.conexoapplite.R
import de.fenvora.conexoapplite.view.listViewAdapter.ComponentLocationChildAndParentViewAdapter
import de.fenvora.conexoapplite.view.listViewAdapter.generalTab.ListViewViewHolders.RelatedComponentViewHolder
import de.fenvora.conexoapplite.view.listViewAdapter.generalTab.listViewElements.GeneralInfoHeaderItem
import de.fenvora.conexoapplite.view.listViewAdapter.generalTab.listViewElements.GeneralInfoItem
import de.fenvora.conexoapplite.view.listViewAdapter.generalTab.listViewElements.GeneralInfoKeyValueItem
import de.fenvora.conexoapplite.view.listViewAdapter.generalTab.listViewElements.GeneralInfoRelatedComponentItem
import de.fenvora.conexoapplite.view.util.CardListViewUtil

class ComponentLocationListViewContainerAdapter(private val context: Context, headerItems : List<GeneralInfoHeaderItem>) : RecyclerView.Adapter<BasicComponentInfoDataHolder>(){
    /**
     * Adapter positions index straight into this list, so every insert or remove here must be
     * paired with the matching notify call.
     */
    private val listElements: MutableList<GeneralInfoItem>

    init {
        listElements = mutableListOf()
        // Each header is appended and expanded at once, so its rows sit right after it before the
        // next header is added. The order of headerItems therefore sets the group order.
        headerItems.forEach() {
            listElements.add(it)
            expandGroup(it)
        }
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 until getItemCount().
     */
    fun getElementAtPosition(position: Int) : GeneralInfoItem{
        return listElements.get(position)
    }

    private fun expandGroup(item: GeneralInfoHeaderItem) {
        val headerPos: Int = getHeaderPositionAt(item)

        // Every insert goes to the slot right after the header, and each later insert at that
        // index pushes earlier ones down, so the key/value list is walked in reverse to keep its
        // order. Because key/value rows are inserted last, they end up first. For example, a
        // header at 0 with two key/value rows and one related row gives header, kv1, kv2, related.
        var insertPos = headerPos + 1
        item.relatedComponentItem.forEach { relatedComponent ->
            listElements.add(insertPos, relatedComponent)
        }

        // Process the list in reverse because we are adding items at the beginning
        item.keyValueItems.reversed().forEach { keyValue ->
            listElements.add(insertPos, keyValue)
        }
        // One range notification covers both kinds of rows because together they form one
        // contiguous block starting at insertPos.
        notifyItemRangeInserted(insertPos, item.keyValueItems.size + item.relatedComponentItem.size)
        item.isExpanded = true
    }

    private fun collapseGroup(item: GeneralInfoHeaderItem) {
        val headerPos: Int = getHeaderPositionAt(item)

        val startPos = headerPos + 1

        // Both loops remove from the highest index down so lower indices stay valid. Together they
        // delete exactly keyValueItems.size + relatedComponentItem.size contiguous rows after the
        // header. For example, two key/value rows and one related row remove headerPos+1 to
        // headerPos+3. This relies on both lists having the sizes they had when the group was
        // expanded.
        for (i in item.relatedComponentItem.size - 1 downTo 0) {
            listElements.removeAt(startPos + i)
        }

        for (i in item.keyValueItems.size - 1 downTo 0) {
            listElements.removeAt(startPos + i)
        }

        notifyItemRangeRemoved(startPos, item.keyValueItems.size + item.relatedComponentItem.size)
        item.isExpanded = false
    }

    private fun changeExpandCollapseGroup(item: GeneralInfoHeaderItem) {
        // isExpanded is kept in step with the list by expandGroup and collapseGroup, which set it
        // after changing the rows.
        if (item.isExpanded) {
            collapseGroup(item)
        } else {
            expandGroup(item)
        }
    }

    // Returns 0 if the header is not in the list
    private fun getHeaderPositionAt(item: GeneralInfoHeaderItem): Int {
        var headerPos = 0

        // A linear scan using ==, so it matches by the item's equals and returns the index of the
        // first equal element.
        for (curItem in listElements) {
            if (curItem == item) {
                return headerPos
            }
            headerPos++
        }
        return 0
    }

    companion object {
        /**
         * For example, group 2 with child 3 gives ListViewElement_2_ChildViewElement_3.
         */
        fun getContentDescriptionForParentUiElement(position: Int) = "ListViewElement_${position}"
        fun getContentDescriptionForChildUiElement(parentDescription: String, position: Int) = "${parentDescription}_ChildViewElement_${position}"
        fun getContentDescriptionForChildUiElement(groupPosition: Int, childPosition: Int) = getContentDescriptionForChildUiElement(
            getContentDescriptionForParentUiElement(groupPosition), childPosition)
    }


    // View types: 0 header, 1 key/value, 2 related components
    override fun onCreateViewHolder(parent: ViewGroup, viewType : Int): BasicComponentInfoDataHolder {
        // Each branch inflates its layout without attaching it to parent, because RecyclerView
        // attaches the returned view itself.
        return when(viewType) {
            0 -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.component_location_listview_container_parent,
                    parent,
                    false
                )
                val titleView = view.findViewById<TextView>(R.id.component_location_listview_container_title)
                val buttonView = view.findViewById<ImageButton>(R.id.component_location_listview_expandButton)
                HeaderViewHolder(view, titleView, buttonView)
            }

            1 -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.component_location_listview_container_keyvalue,
                    parent,
                    false
                )
                val cardView = view.findViewById<CardView>(R.id.component_location_listview_children_container_view)
                val linearLayout = view.findViewById<LinearLayout>(R.id.component_location_listview_container_linear_layout)
                val iconView = view.findViewById<ImageView>(R.id.component_location_listview_item_divider)
                val keyView = view.findViewById<TextView>(R.id.component_location_listview_singleobject_name)
                val valueView = view.findViewById<TextView>(R.id.component_location_listview_singleobject_value)
                KeyValueViewHolder(view, cardView, linearLayout, iconView, keyView, valueView)
            }

            2 -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.child_component_listview_container,
                    parent,
                    false
                )
                val recyclerView = view.findViewById<RecyclerView>(R.id.component_location_listview_child_parent_component)
                RelatedComponentViewHolder(view, recyclerView)
            }

            else -> {
                throw Exception("Could not Create View Holder")
            }
        }
    }

    override fun getItemCount(): Int {
        return listElements.size
    }

    override fun onBindViewHolder(holder: BasicComponentInfoDataHolder, position: Int) {
        if(holder is HeaderViewHolder) {
            // The cast holds because a HeaderViewHolder is only created for type 0, which
            // getItemViewType gives only to GeneralInfoHeaderItem.
            val item = listElements.get(position) as GeneralInfoHeaderItem
            // The click listener reads the item from the holder, so a recycled holder acts on the
            // item it currently shows.
            holder.headerItem = item
            holder.titleView.text = item.title
            holder.buttonView.setOnClickListener {
                if(holder.headerItem != null) {
                    //start animation
                    startExpandCollapseAnimation(holder)
                    //collapse or expand
                    changeExpandCollapseGroup(holder.headerItem as GeneralInfoHeaderItem)


                }
            }
            // Sets the resting arrow angle on each bind: 0 degrees when expanded, 180 when
            // collapsed.
            setRotationCollapseExpandButton(holder)
            // Descriptions use the item's groupPosition rather than the adapter position, so they
            // do not shift when other groups expand or collapse.
            val description = getContentDescriptionForParentUiElement(item.groupPosition)
            holder.view.contentDescription = description
            holder.buttonView.contentDescription = description
            holder.titleView.contentDescription = description
        }
        else if(holder is KeyValueViewHolder) {
            val item = listElements.get(position) as GeneralInfoKeyValueItem
            holder.keyValueItem = item
            holder.keyView.text = item.key
            holder.valueView.text = item.value

            //Apply card backgrounds
            val listPosition = CardListViewUtil.getListPositionOfItem(holder.keyValueItem?.position ?: 0, holder.keyValueItem?.groupCount ?: 0)
            holder.cardView.background = CardListViewUtil.getBackgroundInSection(context, listPosition)

            CardListViewUtil.setPaddingInSection(context, holder.linearLayout, listPosition)

            CardListViewUtil.getDividerInSection(holder.divider, listPosition)

            val description = getContentDescriptionForChildUiElement(item.groupPosition, item.position)
            holder.view.contentDescription = description
            holder.cardView.contentDescription = description
            holder.linearLayout.contentDescription = description
            holder.keyView.contentDescription = description
            holder.valueView.contentDescription = description
        }
        else if(holder is RelatedComponentViewHolder){
            val item = listElements.get(position) as GeneralInfoRelatedComponentItem
            holder.relatedComponentItem = item

            //Recycler View
            val recyclerView = holder.recyclerView
            // A new layout manager and nested adapter are created on every bind, so the inner
            // horizontal list always shows the currently bound item. A null item or component list
            // yields an empty inner list.
            val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            val recyclerAdapter = ComponentLocationChildAndParentViewAdapter(holder.relatedComponentItem?.relatedComponents?.toList() ?: emptyList(), context, holder.relatedComponentItem?.areChildComponents ?: false)

            recyclerView.setHasFixedSize(true)
            recyclerView.layoutManager = layoutManager
            recyclerView.adapter = recyclerAdapter

            // The whole related-components row uses child index 0 in its description.
            val description = getContentDescriptionForChildUiElement(item.groupPosition, 0)
            holder.view.contentDescription = description
            holder.recyclerView.contentDescription = description
        }
        else {
            throw Exception("Could not Bind View Holder")
        }
    }

    private fun startExpandCollapseAnimation(holder: HeaderViewHolder) {
        // expand is true when the group is currently collapsed, meaning the tap is about to expand
        // it. A missing header counts as collapsed.
        startButtonAnimation(holder.buttonView, !(holder.headerItem?.isExpanded ?: false))
    }

    private fun setRotationCollapseExpandButton(holder: HeaderViewHolder) {
        holder.buttonView.rotation = if(holder.headerItem?.isExpanded ?: false) 0F else 180F
    }

    private fun startButtonAnimation(button: ImageButton, expand: Boolean)
    {
        // Rotation is zeroed first so the animation's angles are not added to a leftover
        // 180-degree rotation. Expanding animates from 180 to 0 and collapsing from 0 to 180,
        // matching the resting angles from setRotationCollapseExpandButton.
        button.rotation = 0F
        var upwards = Pair(180F, 0F)
        if(!expand)
        {
            upwards = Pair(0F, 180F)
        }

        val animation = RotateAnimation(upwards.first, upwards.second, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        animation.duration = context.resources.getInteger(R.integer.AnimationExpandDuration).toLong()
        // fillAfter keeps the end angle on screen after the animation, while the rotation property
        // itself stays 0 until the next bind.
        animation.fillAfter = true
        // Stops any animation still running on the button before the new one starts.
        button.clearAnimation()
        button.startAnimation(animation)
    }

    override fun getItemViewType(position: Int): Int {
        // Codes 0 to 2 must match onCreateViewHolder. Any other element type gets 3, which
        // onCreateViewHolder rejects by throwing.
        return when(listElements.get(position)) {
            is GeneralInfoHeaderItem -> {
                0
            }

            is GeneralInfoKeyValueItem -> {
                1
            }

            is GeneralInfoRelatedComponentItem -> {
                2
            }

            else -> {
                3
            }
        }
    }
}
