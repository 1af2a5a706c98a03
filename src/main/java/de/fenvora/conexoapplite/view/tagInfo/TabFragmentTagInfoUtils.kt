/*
 * Base for the tag info tabs: it loads the tagged location from the host activity's intent, shows
 * a tab's no-data text and requires each tab to handle the footer.
 */
package de.fenvora.conexoapplite.view.tagInfo

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import de.fenvora.conexoapplite.model.location.TaggedLocation

abstract class TabFragmentTagInfoUtils : Fragment() {
    protected var taggedLocation: TaggedLocation? = null

    protected fun getExtras() {
        val intent = activity?.intent
        // Read from the "location" extra; if it is missing or of another type, taggedLocation
        // keeps its earlier value, which starts as null.
        val taggedLocationObject = intent?.getSerializableExtra("location")
        if (taggedLocationObject is TaggedLocation) {
            taggedLocation = taggedLocationObject
        }
    }

    protected fun showNoDataAvailableText(tabView: View, dataSetSize: Int, textViewId: Int) {
        // Zero or negative sizes show the text; otherwise its visibility is left as the layout set
        // it.
        if (dataSetSize <= 0) {
            val textView = tabView.findViewById<TextView>(textViewId)
            textView.visibility = View.VISIBLE
        }
    }

    abstract fun updateActivityFooter()
}
