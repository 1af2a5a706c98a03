/*
 * Base for component tabs: loads the component passed as the "component" intent extra and shows a
 * no-data text for empty tabs; subclasses decide footer visibility.
 */
package de.fenvora.conexoapplite.view.componentInfo

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import de.fenvora.conexoapplite.model.component.Component

abstract class TabFragmentComponentUtils : Fragment() {

    protected var component: Component? = null

    protected fun getExtras() {
        activity?.also { activity ->
            activity.intent?.also { intent ->
                val serializable = intent.getSerializableExtra("component")
                // Any other extra value leaves component unchanged.
                if (serializable is Component) {
                    component = serializable
                }
            }
        }
    }

    protected fun showNoDataAvailableText(tabView: View, dataCount: Int, textViewResourceId: Int) {
        // Only ever makes the text visible; otherwise its layout visibility stays.
        tabView.findViewById<TextView>(textViewResourceId).also { txtVw ->
            if (dataCount <= 0) txtVw.visibility = View.VISIBLE
        }
    }

    abstract fun updateActivityFooter()

}
