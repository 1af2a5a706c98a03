package de.fenvora.conexoapplite.view.componentInfo

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import de.fenvora.conexoapplite.App
import de.fenvora.conexoapplite.R
import de.fenvora.conexoapplite.controller.connection.HttpsConnection
import de.fenvora.conexoapplite.controller.handler.IInfoHandler
import de.fenvora.conexoapplite.controller.handler.InfoState
import de.fenvora.conexoapplite.controller.handler.UI_Info
import de.fenvora.conexoapplite.controller.handler.component.ComponentHandler
import de.fenvora.conexoapplite.controller.handler.location.LocationHandler
import de.fenvora.conexoapplite.model.component.Component
import de.fenvora.conexoapplite.model.location.TaggedLocation
import de.fenvora.conexoapplite.view.tagInfo.TagInfoActivity
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper

/** Tids of the portal replacement's data (stubs/portal/data.json). */
const val DAMPER = "E2801160600002085C5B7A01"     // BSK-200, installed in L-301, child ACTUATOR
const val ACTUATOR = "E2801160600002085C5B7A02"   // SA-24, installed and uninstalled in L-301
const val DETECTOR = "E2801160600002085C5B7A03"   // RM-3, installed in L-301
const val SHAFT = "E2801170200001A4C3D5E601"      // tagged location L-301

/** Loads data as a scan does: the handler's requestDataWithReferences against the portal. */
fun scan(handler: IInfoHandler): UI_Info =
    UI_Info().also { handler.requestDataWithReferences(it, HttpsConnection, App.applicationContext()) }

/**
 * The cast fails when the scan yields no component.
 */
fun scanComponent(tid: String) = scan(ComponentHandler(tid, "")).content as Component

fun scanLocation(tid: String) = scan(LocationHandler(tid, "")).content as TaggedLocation

/** Starts the screen with the intent view/scan/DataRequestHandler builds, laid out. */
fun openComponent(component: Component, state: InfoState = InfoState.DATA_AVAILABLE): ComponentInfoActivity =
    settle(componentScreen(component, state).setup().get())

/**
 * Extras "component" and "state" are what the screen reads.
 */
fun componentScreen(component: Component, state: InfoState = InfoState.DATA_AVAILABLE) =
    Robolectric.buildActivity(ComponentInfoActivity::class.java,
        Intent(App.applicationContext(), ComponentInfoActivity::class.java).putExtra("component", component).putExtra("state", state))

fun openLocation(location: TaggedLocation): TagInfoActivity =
    settle(Robolectric.buildActivity(TagInfoActivity::class.java,
        Intent(App.applicationContext(), TagInfoActivity::class.java)
            .putExtra("location", location).putExtra("state", InfoState.DATA_AVAILABLE)).setup().get())

fun <T : Activity> settle(activity: T): T {
    // Three one-second idles let posted and delayed work, such as layout, run.
    repeat(3) { ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS) }
    return activity
}

/** Shows tab [index] of the info pager and returns the tab's view. */
fun FragmentActivity.tab(index: Int): View {
    val pager = findViewById<ViewPager>(R.id.info_pager)
    // The page is selected and settled first so its fragment has a view.
    pager.currentItem = index
    settle(this)
    val fragment = (pager.adapter as androidx.fragment.app.FragmentPagerAdapter).getItem(index)
    return fragment.requireView()
}

/** Texts of the shown text views below [view], in layout order. */
fun texts(view: View): List<String> =
    if (view.visibility != View.VISIBLE) emptyList()
    else if (view is TextView) listOf(view.text.toString())
    else if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else emptyList()

/** FileProvider keeps the files directory of the first test of the JVM in a static cache. */
fun forgetFileProviderRoots() {
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
}
