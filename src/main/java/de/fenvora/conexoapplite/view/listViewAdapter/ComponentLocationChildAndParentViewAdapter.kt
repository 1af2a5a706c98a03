/*
 * Shows a list of components as RecyclerView rows, each with a name, a round product image and a
 * click that opens that component's info. onCreateViewHolder inflates the
 * child_component_container layout and keeps its views in MyViewHolder. onBindViewHolder then
 * fills one holder from items at the given position. The same adapter serves child and parent
 * lists, and areChildComponents only changes the content description prefix.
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
import de.fenvora.conexoapplite.model.component.Component
import de.fenvora.conexoapplite.view.util.UiImageViewUtils
import de.fenvora.conexoapplite.view.util.UiUtils

/**
 * items is only read by position, so getItemCount and every binding follow the list passed in.
 */
class ComponentLocationChildAndParentViewAdapter(
    private val items: List<Component>,
    val context: Context,
    private val areChildComponents: Boolean
) :
    RecyclerView.Adapter<ComponentLocationChildAndParentViewAdapter.MyViewHolder>() {

    companion object {
        /**
         * Builds the per-row content description from the row position, e.g. (3, false) gives
         * "ParentComponent_3", and (3) gives "ChildComponent_3" because the flag defaults to true.
         */
        fun getContentDescriptionForUiElement(groupNumber : Int, areChildComponents: Boolean = true) : String = if (areChildComponents) "ChildComponent_$groupNumber" else "ParentComponent_$groupNumber"
    }

    class MyViewHolder(
        val view: View,
        val parentview : LinearLayout,
        val childOrParentComponentName: TextView,
        val childOrParentComponentImage: ImageView
    ) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MyViewHolder {

        val view = LayoutInflater
            .from(context)
            .inflate(
                R.layout.child_component_container,
                parent,
                false
            )

        /**
         * Views are looked up once here, so binding a recycled holder needs no further
         * findViewById calls.
         */
        return MyViewHolder(
            view,
            view.findViewById(R.id.child_parent_component_container_view),
            view.findViewById(R.id.child_parent_component_container_name),
            view.findViewById(R.id.child_parent_component_container_image),
        )
    }


    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        val contentDescriptionForUiElement =
            getContentDescriptionForUiElement(position, areChildComponents)

        // Row, container, name and image all get the same position-based label.
        holder.view.contentDescription = contentDescriptionForUiElement
        holder.parentview.contentDescription = contentDescriptionForUiElement
        holder.childOrParentComponentName.contentDescription = contentDescriptionForUiElement
        holder.childOrParentComponentImage.contentDescription = contentDescriptionForUiElement

        val selectedComponent = items[position]

        // Falls back to a blank name when the product, its localized data or the short description
        // is missing.
        holder.childOrParentComponentName.text = selectedComponent.product?.productI18N?.articleDescriptionS ?: ""

        val productImageUrl = selectedComponent.product?.icon ?: ""

        // The view stays disabled while the component info is being opened
        holder.view.setOnClickListener {
            // The click uses the selectedComponent captured at bind time, so a recycled holder
            // opens the component it was most recently bound to.
            UiUtils.openComponentInfo(
                context,
                selectedComponent.tid,
                { UiUtils.disableViewOnClick(holder.view) },
                { UiUtils.enableViewOnClick(holder.view) })
        }

        UiImageViewUtils.setRoundImageInListImageView(holder.view,holder.childOrParentComponentImage, productImageUrl)
    }

    override fun getItemCount(): Int = items.size
}
