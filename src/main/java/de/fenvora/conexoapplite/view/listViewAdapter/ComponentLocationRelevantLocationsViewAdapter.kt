/*
 * Shows a list of TaggedLocation entries as rows in a RecyclerView. onCreateViewHolder inflates
 * one row layout and looks up its container, name and icon views once, keeping them in a
 * MyViewHolder. onBindViewHolder then fills a reused holder for a position: it sets the content
 * descriptions, the name text and a round scaled tag icon, and adds a click handler that opens the
 * location's info by its tid. The list and context are fixed when the adapter is built, so the row
 * count is always items.size.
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
import de.fenvora.conexoapplite.model.location.TaggedLocation
import de.fenvora.conexoapplite.view.util.UiImageViewUtils
import de.fenvora.conexoapplite.view.util.UiUtils

class ComponentLocationRelevantLocationsViewAdapter(private val items : List<TaggedLocation>, private val context: Context) : RecyclerView.Adapter<ComponentLocationRelevantLocationsViewAdapter.MyViewHolder>() {

    companion object{
        /**
         * The text depends only on the row index, so position 3 gives "TaggedLocation_3" whatever
         * location sits there.
         */
        fun getContentDescriptionForUiElement(groupNumber : Int): String {
            return "TaggedLocation_" + groupNumber
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val contentDescription : String? = getContentDescriptionForUiElement(position)
        holder.view.contentDescription = contentDescription
        holder.parentview.contentDescription = contentDescription
        holder.taggedLocationName.contentDescription = contentDescription
        holder.taggedLocationImage.contentDescription = contentDescription

        val location : TaggedLocation = items.get(position)

        // A null name becomes empty text, which also clears text left over from the holder's
        // earlier use.
        holder.taggedLocationName.text = location.name ?: ""

        var imageResource = R.drawable.ic_local_offer_black_24dp
        // scale factor resource is given in percent
        var scaleFactor : Double = context.resources.getInteger(R.integer.JournalDetailPageTagLocationIconScaleFactor).toDouble() / 100.toDouble()

        // The percent integer is divided by 100, so a resource value of 50 gives a factor of 0.5.
        UiImageViewUtils.setRoundScaledDrawableInImageView(context, holder.taggedLocationImage, imageResource,scaleFactor)

        // The listener is replaced on each bind, so a recycled holder opens the location of its
        // current item. The row is disabled before the open and enabled again afterwards, which
        // blocks repeated taps while it runs.
        holder.view.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view : View){
                UiUtils.openTaggedLocationInfo(context, location.tid, {UiUtils.disableViewOnClick(holder.view)}, {UiUtils.enableViewOnClick(holder.view)})
            }
        })
    }

    /**
     * attachToRoot is false because RecyclerView adds the row to the parent itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ComponentLocationRelevantLocationsViewAdapter.MyViewHolder {
        val v: View = LayoutInflater.from(context).inflate(R.layout.child_component_container, parent, false)

        val parentLinearLayoutContainer : LinearLayout = v.findViewById(R.id.child_parent_component_container_view)
        val taggedLocationName : TextView = v.findViewById(R.id.child_parent_component_container_name)
        val taggedLocationImage : ImageView = v.findViewById(R.id.child_parent_component_container_image)

        return MyViewHolder(v, parentLinearLayoutContainer, taggedLocationName, taggedLocationImage)
    }

    /**
     * Holds the looked-up child views so that binding does not search the layout again.
     */
    class MyViewHolder(val view: View, val parentview : LinearLayout, val taggedLocationName : TextView, val taggedLocationImage : ImageView ) : RecyclerView.ViewHolder(view)
}
