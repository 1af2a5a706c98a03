/*
 * Opens ComponentInfoActivity with a component from a real scan and reads the visible texts of its
 * tabs and lists with the texts helper. It checks the info tab's content and section order,
 * collapsing and expanding a section, opening a child component, the dialog for the validation
 * warning state, and the footer's visibility while scrolling. Each test resets the portal and logs
 * in first. The class runs on a very tall screen so that lists lay out all their rows, except for
 * the footer test, which needs a short screen.
 */
package de.fenvora.conexoapplite.view.componentInfo

import de.fenvora.conexoapplite.startedFrom
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import de.fenvora.conexoapplite.R
import de.fenvora.conexoapplite.loginAsDemo
import de.fenvora.conexoapplite.model.component.Component
import org.robolectric.Robolectric
import de.fenvora.conexoapplite.portal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import de.fenvora.conexoapplite.controller.handler.InfoState
import de.fenvora.conexoapplite.message
import de.fenvora.conexoapplite.waitForDialog
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The checks only see rows that were laid out, which is why the screen is so tall.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class ComponentInfoActivityTest {

    @Before
    fun setUp() {
        portal.reset()
        loginAsDemo()
    }

    @Test
    fun scannedComponentShowsInfoAndInstallLocation() {
        val activity = openComponent(scanComponent(DAMPER))

        val info = texts(activity.tab(0))
        for (shown in listOf("Degemu GmbH", "BSK200-000981", "Anlagenkennzeichen", "=A1+L301-BSK01", "Einbaulage"))
            // Each text may appear alone or as part of a longer text.
            assertTrue("$shown in $info", info.contains(shown) || info.any { it.contains(shown) })
        // These two texts must not appear anywhere on the info tab.
        assertFalse(info.toString(), info.contains("Prüfintervall") || info.contains("Zolltarifnummer"))

        // Breadcrumbs are expected from the outermost place down to the location itself.
        assertEquals(listOf("Werk Nord", "Gebäude A", "3. OG Technikzentrale", "Lüftungsschacht L-301"),
            texts(activity.findViewById<RecyclerView>(R.id.component_location_breadcrumbs)))
    }

    @Test
    fun sectionsComeInOrderAndShowOnlyTrustedAttributesWithAPriority() {
        val activity = openComponent(scanComponent(DAMPER))
        val list = activity.tab(0).findViewById<RecyclerView>(R.id.component_location_information_list)
        // Only section header rows have this title view, so mapNotNull leaves out the item rows.
        val titles = (0 until list.childCount).mapNotNull {
            list.getChildAt(it).findViewById<TextView>(R.id.component_location_listview_container_title)?.text?.toString() }
        // The expected titles are resolved through the activity, so the comparison holds in any
        // locale.
        assertEquals(listOf(R.string.Component_Info_General_Title, R.string.Component_Info_Title_Trusted_Manufacturer_Product_Attributes,
            R.string.Component_Info_Title_Trusted_Manufacturer_Component_Attributes, R.string.Component_Info_Title_Individual_Product_Attributes,
            R.string.Component_Info_Title_Individual_Component_Attributes, R.string.Component_Info_Title_Child_Component)
            .map { activity.getString(it) }, titles)
        val info = texts(list)
        assertTrue(info.toString(), info.containsAll(listOf("Nominal size", "200", "Fire resistance class", "EI90", "Approval number", "Z-56.4212-997")))
        // This attribute belongs to the component but has no priority, so it must stay hidden.
        assertFalse(info.toString(), info.contains("Internal reference"))
    }

    @Test
    fun collapsingASectionHidesItsRowsAndExpandingShowsThemAgain() {
        val activity = openComponent(scanComponent(DAMPER))
        val list = activity.tab(0).findViewById<RecyclerView>(R.id.component_location_information_list)
        val general = activity.getString(R.string.Component_Info_General_Title)
        // Looked up again on each call, since the list may rebind its rows after a click.
        fun headerButton() = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.component_location_listview_container_title)?.text == general }
            .findViewById<android.view.View>(R.id.component_location_listview_expandButton)

        headerButton().performClick()
        settle(activity)
        val collapsed = texts(list)
        // After collapsing, the header title and the plant identifier are still shown, but the
        // serial number is gone.
        assertTrue(collapsed.toString(), collapsed.contains(general) && collapsed.contains("=A1+L301-BSK01"))
        assertFalse(collapsed.toString(), collapsed.contains("BSK200-000981"))

        headerButton().performClick()
        settle(activity)
        assertTrue(texts(list).contains("BSK200-000981"))
    }

    @Test
    fun tappingAChildOpensItsScreenWhichShowsItUninstalled() {
        val activity = openComponent(scanComponent(DAMPER))
        val list = activity.tab(0).findViewById<RecyclerView>(R.id.component_location_information_list)
        // Exactly one row holds the nested child list, and its first entry is the child.
        val child = (0 until list.childCount).map { list.getChildAt(it) }
            .mapNotNull { it.findViewById<RecyclerView>(R.id.component_location_listview_child_parent_component) }
            .single().getChildAt(0)
        assertEquals(listOf("SA-24"), texts(child))

        child.performClick()
        val intent = startedFrom(activity, ComponentInfoActivity::class.java, "the child's screen")
        // The child's screen gets the child as a serializable extra named "component".
        val shown = (intent.getSerializableExtra("component") as Component)
        assertEquals(ACTUATOR, shown.tid)

        // Built from the intent that was caught, so it shows exactly what the tap would open.
        val childScreen = settle(Robolectric.buildActivity(ComponentInfoActivity::class.java, intent).setup().get())
        assertEquals(activity.getString(R.string.Component_Location_NotInstalled),
            childScreen.findViewById<TextView>(R.id.component_location_location_installed_type).text.toString())
        assertTrue(texts(childScreen.tab(0)).contains(activity.getString(R.string.Component_Info_Title_Parent_Component)))
    }

    @Test
    fun onlyTheValidationWarningStateShowsItsPopup() {
        // DATA_AVAILABLE alone must not show any dialog.
        val component = scanComponent(DETECTOR)
        openComponent(component)
        assertNull(ShadowDialog.getLatestDialog())

        // The same component in the warning state must show the expired-certificate dialog.
        val activity = openComponent(component, InfoState.DATA_AVAILABLE_WITH_VALIDATION_WARNING)
        val dialog = waitForDialog()
        assertEquals(activity.getString(R.string.Portal_Scan_Error_Message_Text_Expired_Certificate), dialog.message())
        assertEquals(activity.getString(R.string.Portal_Scan_Error_Message_Title_Expired_Certificate), shadowOf(dialog).title.toString())
    }

    /**
     * On this shorter screen the info list is longer than the screen, so it can scroll.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun footerHidesWhileTheTabCanScrollAndShowsAtItsEnd() {
        val activity = openComponent(scanComponent(DAMPER))
        val list = activity.tab(0).findViewById<RecyclerView>(R.id.component_location_information_list)
        val footer = activity.findViewById<android.view.View>(R.id.conexo_activity_footer)
        assertTrue(list.canScrollVertically(1))
        assertFalse(footer.isShown)

        // Scrolling far beyond the content ends at the bottom of the list, where the footer must
        // appear.
        list.scrollBy(0, 100000)
        settle(activity)
        assertTrue(footer.isShown)
    }
}
