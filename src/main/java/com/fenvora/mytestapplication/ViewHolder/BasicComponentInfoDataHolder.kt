/*
 * Abstract RecyclerView view holder base that keeps its root view as a public property.
 */
package com.fenvora.mytestapplication.ViewHolder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BasicComponentInfoDataHolder(val view: View) : RecyclerView.ViewHolder(view)
