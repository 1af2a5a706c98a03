/*
 * View holder carrying references to a card, layout, divider image and key and value text views,
 * plus the key-value item bound to it.
 */
package com.fenvora.mytestapplication.ViewHolder

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import de.fenvora.conexoapplite.view.listViewAdapter.generalTab.listViewElements.GeneralInfoKeyValueItem

class KeyValueViewHolder(
    view: View,
    val cardView: CardView,
    val linearLayout: LinearLayout,
    val divider: ImageView,
    val keyView: TextView,
    val valueView: TextView
) : BasicComponentInfoDataHolder(view) {
    /**
     * Stays null until code outside this class assigns it, so readers must handle null.
     */
    var keyValueItem: GeneralInfoKeyValueItem? = null
}
