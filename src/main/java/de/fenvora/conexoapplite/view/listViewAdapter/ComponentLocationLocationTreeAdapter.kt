/*
 * Renders a location path as a list of rows, each showing a colored name followed by a divider
 * that is hidden on the last row. The init block copies from items only the entries that are
 * Location or TaggedLocation into data. getItemCount and onBindViewHolder then work on data alone.
 * Tagged locations get underlined text and a click that opens their info, while plain locations
 * get a click that does nothing. The text color and divider tint come from itemColor, and content
 * descriptions are prefixed with parentViewDescription.
 */
package de.fenvora.conexoapplite.view.listViewAdapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import de.fenvora.conexoapplite.R
import de.fenvora.conexoapplite.model.location.Location
import de.fenvora.conexoapplite.model.location.TaggedLocation
import de.fenvora.conexoapplite.model.persistence.MasterDomain
import de.fenvora.conexoapplite.view.util.UiUtils

class ComponentLocationLocationTreeAdapter(
    items: List<MasterDomain>,
    val context: Context,
    private val itemColor : Int,
    private val parentViewDescription: String = ""
)
    : RecyclerView.Adapter<ComponentLocationLocationTreeAdapter.MyViewHolder>() {

    companion object {
        /**
         * The prefix is put directly in front with no separator, e.g. (2, "Tree") gives
         * "TreeLocation_2".
         */
        fun getContentDescriptionForUiElement(groupNumber : Int, parentViewDescription : String = "") : String {
            return "${parentViewDescription}Location_$groupNumber"
        }
    }

    class MyViewHolder(
        val view: View,
        val parentview : LinearLayout,
        val locationName: TextView,
        val locationDivider: ImageView,
    ) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {

        val view = LayoutInflater
            .from(context)
            .inflate(
                R.layout.component_location_location_tree_item,
                parent,
                false
            )

        return MyViewHolder(
            view,
            view.findViewById(R.id.component_location_location_tree_container),
            view.findViewById(R.id.component_location_location_tree_name),
            view.findViewById(R.id.component_location_location_tree_divider)
        )
    }


    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        val contentDescriptionForUiElement = getContentDescriptionForUiElement(position, parentViewDescription)
        holder.view.contentDescription = contentDescriptionForUiElement
        holder.parentview.contentDescription = contentDescriptionForUiElement
        holder.locationName.contentDescription = contentDescriptionForUiElement
        holder.locationDivider.contentDescription = contentDescriptionForUiElement

        // Both the text color and the divider tint use the single itemColor given to the adapter,
        // so every row looks the same.
        holder.locationName.setTextColor(itemColor)
        holder.locationDivider.setColorFilter(itemColor)

        // Reads from the filtered data, not the constructor items, so positions line up with
        // getItemCount.
        val selectedItem = data[position]
        // Only tagged locations are clickable, so only they are underlined
        UiUtils.underlineTextView(holder.locationName, selectedItem is TaggedLocation)

        if (selectedItem is TaggedLocation) {
            holder.locationName.text = selectedItem.name

            holder.view.setOnClickListener {
                UiUtils.openTaggedLocationInfo(
                    context,
                    selectedItem.tid,
                    { UiUtils.disableViewOnClick(holder.view) },
                    { UiUtils.enableViewOnClick(holder.view) })
            }
        }

        if (selectedItem is Location) {
            holder.locationName.text = selectedItem.name

            // Replaces any listener left on a recycled holder that last showed a tagged location,
            // so a plain location opens nothing.
            holder.view.setOnClickListener(){}
        }

        // No divider after the last item
        if (position >= itemCount -1) {
            // With three entries, position 2 is the last one (2 >= 3 - 1) and hides its divider,
            // while positions 0 and 1 show it.
            holder.locationDivider.visibility = View.GONE
        }
        else {
            // Set back explicitly because a recycled holder may have had its divider hidden when
            // it was last used as the final row.
            holder.locationDivider.visibility = View.VISIBLE
        }
    }

    override fun getItemCount(): Int = data.size

    /**
     * Declared above the init block so it already exists when that block fills it, since property
     * initializers and init blocks run in source order.
     */
    val data: MutableList<MasterDomain> = mutableListOf()

    // Keep only locations and tagged locations
    init {
        for (item in items) {
            if (item is TaggedLocation) {
                data.add(item)
            }
            if (item is Location) {
                data.add(item)
            }
        }
    }
}
