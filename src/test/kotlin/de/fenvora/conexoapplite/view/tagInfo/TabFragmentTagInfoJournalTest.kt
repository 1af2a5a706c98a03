/*
 * Tests the journal tab (index 1) of the tagged-location screen against the demo data that each
 * test reaches by resetting the portal, logging in as demo, scanning SHAFT and opening that
 * location. The first two tests read the rows the journal RecyclerView has laid out, checking each
 * row's type, related component and linked-item counts, and which rows' component containers start
 * the component screen. The third binds one view holder to two entries in turn to check that the
 * second binding clears the text and click target left by the first.
 */
package de.fenvora.conexoapplite.view.tagInfo

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import de.fenvora.conexoapplite.R
import de.fenvora.conexoapplite.loginAsDemo
import de.fenvora.conexoapplite.model.component.Action
import de.fenvora.conexoapplite.model.component.Component
import de.fenvora.conexoapplite.model.util.JournalHistoryEntryAction
import de.fenvora.conexoapplite.portal
import de.fenvora.conexoapplite.view.componentInfo.ACTUATOR
import de.fenvora.conexoapplite.view.componentInfo.ComponentInfoActivity
import de.fenvora.conexoapplite.view.componentInfo.SHAFT
import de.fenvora.conexoapplite.view.componentInfo.openLocation
import de.fenvora.conexoapplite.view.componentInfo.scanLocation
import de.fenvora.conexoapplite.view.componentInfo.settle
import de.fenvora.conexoapplite.startedFrom
import de.fenvora.conexoapplite.view.componentInfo.tab
import de.fenvora.conexoapplite.view.listViewAdapter.journalTab.ComponentLocationListViewJournalAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The very tall screen lets the RecyclerView lay out every journal row at once, because rows()
 * only sees attached children.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h6000dp")
class TabFragmentTagInfoJournalTest {

    @Before
    fun setUp() {
        portal.reset()
        loginAsDemo()
    }

    private fun rows(activity: TagInfoActivity): List<View> {
        val list = activity.tab(1).findViewById<RecyclerView>(R.id.ComponentLocationJournalListView)
        // Children come back in layout order from the top, so the index-based assertions below
        // rely on every row fitting on the configured screen.
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Gives null both for a missing view and for one that is not shown, so hidden fields compare
     * as null in the lists below.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id)?.takeIf { it.isShown }?.text?.toString()

    @Test
    fun journalListsEveryEntryOfTheLocationWithItsComponent() {
        val activity = openLocation(scanLocation(SHAFT))
        val rows = rows(activity)
        // Eight rows in display order; the expected type texts come from string resources, so the
        // check does not depend on the translation in use.
        assertEquals(listOf(R.string.Journal_Type_Planed, R.string.Journal_Type_Uninstall, R.string.Journal_Type_Note,
            R.string.Journal_Type_Rating, R.string.Journal_Type_Note, R.string.Journal_Type_Install,
            R.string.Journal_Type_Install, R.string.Journal_Type_Install).map { activity.getString(it) },
            rows.map { it.text(R.id.journal_install_component_status_text) })
        // The two nulls are the note rows at positions 2 and 4, which show no related component.
        assertEquals(listOf("BSK-200", "SA-24", null, "BSK-200", null, "RM-3", "SA-24", "BSK-200"),
            rows.map { it.text(R.id.journal_related_component_text) })
        // the note of the damper and the detector: two photos, two components, this location
        assertEquals(listOf("2", "2", "1"), listOf(R.id.journal_linked_items_documents_count_text,
            R.id.journal_linked_items_components_count_text, R.id.journal_linked_items_locations_count_text).map { rows[4].text(it) })
    }

    @Test
    fun componentOfAnInstallRowOpensButThatOfARatingDoesNot() {
        val activity = openLocation(scanLocation(SHAFT))
        val rows = rows(activity)
        // rows[3] is the rating row for BSK-200; clicking its component container must not start
        // any activity.
        rows[3].findViewById<View>(R.id.journal_related_component_container).performClick()
        settle(activity)
        assertNull(shadowOf(activity).peekNextStartedActivity())

        // rows[1] is the uninstall entry showing SA-24; its container must open the component
        // screen with the ACTUATOR tid.
        rows[1].findViewById<View>(R.id.journal_related_component_container).performClick()
        val intent = startedFrom(activity, ComponentInfoActivity::class.java, "the component screen")
        assertEquals(ACTUATOR, (intent.getSerializableExtra("component") as Component).tid)
    }

    @Test
    fun aReusedRowShowsNothingOfTheEntryBoundBefore() {
        val location = scanLocation(SHAFT)
        val activity = openLocation(location)
        // The first install action that has a component, so the first binding has a component and
        // its text to show.
        val installed = location.actions!!.first { it.actionType == "INSTALL" && it.component != null }
        // Same action type and date as the installed entry but no component, so a row that kept
        // the earlier binding's values would still show them.
        val bare = Action().apply { actionType = "INSTALL"; dateCreated = installed.dateCreated }
        val adapter = ComponentLocationListViewJournalAdapter(activity,
            arrayOf(JournalHistoryEntryAction(installed), JournalHistoryEntryAction(bare)), false)
        // The holder is created through the adapter with the journal list as parent but bound by
        // hand, so the same holder receives both entries as a recycled row would.
        val holder = adapter.createViewHolder(activity.tab(1).findViewById(R.id.ComponentLocationJournalListView), adapter.getItemViewType(0))
        adapter.bindViewHolder(holder, 0)
        adapter.bindViewHolder(holder, 1)

        val unknown = activity.getString(R.string.Journal_General_Container_Unknown_Value)
        // For the bare entry, both the related component and the install user fall back to the
        // unknown text instead of keeping the first entry's values.
        assertEquals(listOf(unknown, unknown), listOf(R.id.journal_related_component_text, R.id.journal_install_component_install_user_text)
            .map { holder.itemView.findViewById<TextView>(it).text.toString() })
        // The container must also stay inert, so the first entry's component cannot be opened
        // through the reused row.
        holder.itemView.findViewById<View>(R.id.journal_related_component_container).performClick()
        settle(activity)
        assertNull(shadowOf(activity).peekNextStartedActivity())
    }
}
