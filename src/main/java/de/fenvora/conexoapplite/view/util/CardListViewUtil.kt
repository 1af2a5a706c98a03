/*
 * Helpers that style the rows of a sectioned card list by their place in the section.
 * getListPositionOfItem turns an index and a section size into a ListViewPosition. The other
 * methods map that position to a background drawable, a divider visibility and padding.
 */
package de.fenvora.conexoapplite.view.util

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import de.fenvora.conexoapplite.R

object CardListViewUtil {

    fun getBackgroundInSection(context: Context, position: ListViewPosition): Drawable?  {
        return when (position) {
            ListViewPosition.First -> context.getDrawable(R.drawable.list_item_top)
            ListViewPosition.Middle -> context.getDrawable(R.drawable.list_item_middle)
            ListViewPosition.Last -> context.getDrawable(R.drawable.list_item_bottom)
            ListViewPosition.Single -> context.getDrawable(R.drawable.list_item_single)
        }
    }


    /**
     * Only Middle and Last rows show the divider view; First and Single rows set it to GONE.
     */
    fun getDividerInSection(dividerView: ImageView, position: ListViewPosition) {
        when (position) {
            ListViewPosition.First -> dividerView.visibility = View.GONE
            ListViewPosition.Middle -> dividerView.visibility = View.VISIBLE
            ListViewPosition.Last -> dividerView.visibility = View.VISIBLE
            ListViewPosition.Single -> dividerView.visibility = View.GONE
        }
    }


    /**
     * Left and right padding always use the JournalItemCardViewBottomPadding dimension, and top
     * padding is always 0. Only Last and Single rows also get that value as bottom padding.
     */
    fun setPaddingInSection(context: Context, view: LinearLayout, position: ListViewPosition) {
        when (position) {
            ListViewPosition.First -> view.setPadding(getBottomPadding(context), 0,
                                                      getBottomPadding(context),  0)
            ListViewPosition.Middle -> view.setPadding(getBottomPadding(context), 0,
                                                      getBottomPadding(context),  0)
            ListViewPosition.Last -> view.setPadding(getBottomPadding(context), 0,
                                                      getBottomPadding(context),  getBottomPadding(context))
            ListViewPosition.Single -> view.setPadding(getBottomPadding(context), 0,
                                                      getBottomPadding(context),  getBottomPadding(context))
        }
    }


    private fun getBottomPadding(context: Context) : Int {
        return context.resources.getDimension(R.dimen.JournalItemCardViewBottomPadding).toInt()
    }


    /**
     * The cases are checked in order. Position 0 with a groupCount of 1 or less gives Single. With
     * groupCount 3, position 2 reaches groupCount-1 and gives Last, position 0 gives First and
     * position 1 gives Middle. Any position at or past the last index gives Last unless the first
     * case already matched.
     */
    fun getListPositionOfItem(position: Int, groupCount: Int): ListViewPosition {
        return if(position <= 0 && groupCount-1 <= 0)
                    ListViewPosition.Single
                else if(position  >= groupCount -1)
                    ListViewPosition.Last
                else if(position == 0 && groupCount > 0)
                    ListViewPosition.First
                else
                    ListViewPosition.Middle
    }


    enum class ListViewPosition {
        First,
        Middle,
        Last,
        Single
    }
}
