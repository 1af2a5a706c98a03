/*
 * Holds one related-component row, keeping the RecyclerView passed in at construction and a
 * nullable item that stays null until something assigns it.
 */
package de.fenvora.conexoapplite.view.listViewAdapter.generalTab.ListViewViewHolders

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.fenvora.mytestapplication.ViewHolder.BasicComponentInfoDataHolder

import de.fenvora.conexoapplite.view.listViewAdapter.generalTab.listViewElements.GeneralInfoRelatedComponentItem

class RelatedComponentViewHolder(view: View, val recyclerView: RecyclerView) : BasicComponentInfoDataHolder(view) {

    var relatedComponentItem: GeneralInfoRelatedComponentItem? = null
}
