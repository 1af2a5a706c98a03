/*
 * Tests the tagged-location screen against the demo data, reached through portal reset, demo
 * login, a scan and opening the location. It checks the breadcrumb of location names from the
 * outermost down, that the information tab lists attributes and the components still installed at
 * SHAFT, that tapping one opens the component screen, and that a location with no components or
 * attributes shows its empty-state view.
 */
package de.fenvora.conexoapplite.view.tagInfo

import androidx.recyclerview.widget.RecyclerView
import de.fenvora.conexoapplite.R
import de.fenvora.conexoapplite.loginAsDemo
import de.fenvora.conexoapplite.model.component.Component
import de.fenvora.conexoapplite.portal
import de.fenvora.conexoapplite.view.componentInfo.ComponentInfoActivity
import de.fenvora.conexoapplite.view.componentInfo.DETECTOR
import de.fenvora.conexoapplite.view.componentInfo.SHAFT
import de.fenvora.conexoapplite.view.componentInfo.openLocation
import de.fenvora.conexoapplite.view.componentInfo.scanLocation
import de.fenvora.conexoapplite.startedFrom
import de.fenvora.conexoapplite.view.componentInfo.tab
import de.fenvora.conexoapplite.view.componentInfo.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The tall screen lets the lists lay out all their items, so tests can reach them by child index.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class TagInfoActivityTest {

    @Before
    fun setUp() {
        portal.reset()
        loginAsDemo()
    }

    @Test
    fun locationShowsNameBreadcrumbAndComponentsStillInstalled() {
        val activity = openLocation(scanLocation(SHAFT))

        assertEquals(listOf("Werk Nord", "Gebäude A", "3. OG Technikzentrale", "Lüftungsschacht L-301"),
            texts(activity.findViewById<RecyclerView>(R.id.component_location_breadcrumbs)))
        val info = texts(activity.tab(0))
        // Passing the collected texts as the message shows what the tab displayed when the check
        // fails.
        assertTrue(info.toString(), info.containsAll(listOf("Raum", "A-3.12", "BSK-200", "RM-3")))
        // SA-24 must be absent because its journal at this location ends with an uninstall entry.
        assertFalse(info.toString(), info.contains("SA-24") || info.contains("Brandabschnitt"))
    }

    @Test
    fun tappingAnInstalledComponentOpensIt() {
        val activity = openLocation(scanLocation(SHAFT))
        val list = activity.tab(0).findViewById<RecyclerView>(R.id.component_location_information_list)
        // Exactly one item of the information list holds the nested component list; single() fails
        // if there are none or several.
        val components = (0 until list.childCount).mapNotNull {
            list.getChildAt(it).findViewById<RecyclerView>(R.id.component_location_listview_child_parent_component)
        }.single()
        // The child index is looked up by its text, so the click does not depend on the order of
        // the components.
        components.getChildAt(texts(components).indexOf("RM-3")).performClick()

        val intent = startedFrom(activity, ComponentInfoActivity::class.java, "the component screen")
        assertEquals(DETECTOR, (intent.getSerializableExtra("component") as Component).tid)
    }

    @Test
    fun locationWithoutComponentsOrAttributesShowsTheNoInfoText() {
        // A second location of the demo data, scanned the same way as SHAFT.
        val activity = openLocation(scanLocation("E2801170200001A4C3D5E602"))
        assertEquals(listOf("Werk Nord", "Gebäude B", "Deckenfeld D-12"),
            texts(activity.findViewById<RecyclerView>(R.id.component_location_breadcrumbs)))
        // isShown requires the view and all of its ancestors to be visible, not just present in
        // the layout.
        assertTrue(activity.tab(0).findViewById<android.view.View>(R.id.TaggedLocationInfoTabNoDataAvialable).isShown)
        // Only journal texts starting with the location's name are kept, and exactly one such
        // sentence is expected.
        assertEquals(listOf("Deckenfeld D-12 ist noch nicht bestückt."),
            texts(activity.tab(1)).filter { it.startsWith("Deckenfeld") })
    }
}
