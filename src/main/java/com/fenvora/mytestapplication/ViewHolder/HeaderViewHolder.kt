/*
 * View holder keeping a title TextView and an ImageButton together with the header item it
 * displays.
 */
package com.fenvora.mytestapplication.ViewHolder

import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import de.fenvora.conexoapplite.view.listViewAdapter.generalTab.listViewElements.GeneralInfoHeaderItem

class HeaderViewHolder(
    view: View,
    val titleView: TextView,
    val buttonView: ImageButton
) : BasicComponentInfoDataHolder(view) {
    /**
     * Starts null and is only set by code outside this class.
     */
    var headerItem: GeneralInfoHeaderItem? = null
}
