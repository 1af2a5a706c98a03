/*
 * Fills a horizontal RecyclerView with the location tree built from a TaggedLocation, so a journal
 * page can show where an item is installed. The tree list comes from ComponentLocationInfoUtil and
 * is passed to ComponentLocationLocationTreeAdapter together with a fixed icon colour. The view is
 * then scrolled so that the end of the tree is visible.
 */
package de.fenvora.conexoapplite.view.journalDetailPages

import android.content.Context
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.fenvora.conexoapplite.R
import de.fenvora.conexoapplite.model.location.TaggedLocation
import de.fenvora.conexoapplite.view.listViewAdapter.ComponentLocationLocationTreeAdapter
import de.fenvora.conexoapplite.view.util.ComponentLocationInfoUtil

object JournalInfoUtil {

    fun setLocationTreeInContainer(
        context: Context,
        itemInstallLocationView: RecyclerView,
        taggedLoc: TaggedLocation?,
        contentDescription: String? = null,
        contentDescriptionParentElement: String = "",
        showTaggedLocationInList: Boolean = true,
        maxAmountOfItems: Int = 2
    ) {
        // An empty or null description leaves the view's current content description unchanged.
        if (!contentDescription.isNullOrEmpty()) itemInstallLocationView.contentDescription = contentDescription

        // With a null location nothing below runs, so the view keeps whatever layout manager and
        // adapter it already had.
        taggedLoc?.let { tLocation ->
            val locationTreeList = ComponentLocationInfoUtil.getLocationTreeFromTagLocation(
                context,
                tLocation,
                showTaggedLocationInList,
                maxAmountOfItems
            )

            val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            val iconColor = ContextCompat.getColor(context, R.color.ComponentLocationJournalInstallationTreeColor)
            // contentDescriptionParentElement defaults to an empty string when the caller does not
            // pass one.
            val recyclerViewAdapter = ComponentLocationLocationTreeAdapter(
                locationTreeList,
                context,
                iconColor,
                contentDescriptionParentElement
            )

            itemInstallLocationView.setHasFixedSize(true)
            itemInstallLocationView.layoutManager = layoutManager
            itemInstallLocationView.adapter = recyclerViewAdapter

            // Positioniere die RecyclerView am "Ende", sodass das letzte Element der Liste sichtbar ist
            itemInstallLocationView.scrollToPosition(locationTreeList.size - 1)
        }
    }
}
