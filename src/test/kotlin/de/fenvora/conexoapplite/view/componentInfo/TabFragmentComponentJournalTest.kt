package de.fenvora.conexoapplite.view.componentInfo

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import de.fenvora.conexoapplite.R
import de.fenvora.conexoapplite.loginAsDemo
import de.fenvora.conexoapplite.model.common.Note
import de.fenvora.conexoapplite.model.component.Action
import de.fenvora.conexoapplite.model.component.Component
import de.fenvora.conexoapplite.portal
import de.fenvora.conexoapplite.view.journalDetailPages.JournalNoteDetailPage
import de.fenvora.conexoapplite.view.journalDetailPages.JournalRatingDetailPage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h4000dp")
class TabFragmentComponentJournalTest {

    @Before
    fun setUp() {
        portal.reset()
        loginAsDemo()
    }

    private fun rows(activity: ComponentInfoActivity): List<View> {
        val list = activity.tab(1).findViewById<RecyclerView>(R.id.ComponentLocationJournalListView)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun View.type() = findViewById<TextView>(R.id.journal_install_component_status_text).text.toString()

    @Test
    fun journalListsEntriesNewestFirstWithTheirTypes() {
        val activity = openComponent(scanComponent(DAMPER))
        assertEquals(listOf(R.string.Journal_Type_Planed, R.string.Journal_Type_Skipped, R.string.Journal_Type_Rating,
            R.string.Journal_Type_Rating, R.string.Journal_Type_Note, R.string.Journal_Type_Install).map { activity.getString(it) },
            rows(activity).map { it.type() })
    }

    @Test
    fun tappingTheRatingOpensItsDetailPageWithTheErrorFields() {
        val activity = openComponent(scanComponent(DAMPER))
        rows(activity)[2].findViewById<View>(R.id.component_location_listview_journal_parent_container).performClick()
        val intent = startedFrom(activity, JournalRatingDetailPage::class.java, "the rating page")
        assertEquals("rat-2001", (intent.getSerializableExtra("rating") as Action).id)

        val page = settle(Robolectric.buildActivity(JournalRatingDetailPage::class.java, intent).setup().get())
        val shown = texts(page.findViewById(R.id.JournalRatingDetailPageScrollView))
        for (field in listOf("Mangel", "Auslöseeinrichtung klemmt", "Verschmutzung des Schmelzlots",
                "Klappe schließt erst nach zweitem Auslösen", "Schmelzlot gereinigt, Funktionsprüfung wiederholt", "Nachprüfung in 3 Monaten"))
            assertTrue("$field in $shown", shown.contains(field))
    }

    @Test
    fun tappingTheNoteOpensItsPageWhoseComponentOpensItsScreen() {
        val activity = openComponent(scanComponent(DAMPER))
        rows(activity)[4].findViewById<View>(R.id.component_location_listview_journal_parent_container).performClick()
        val intent = startedFrom(activity, JournalNoteDetailPage::class.java, "the note page")
        assertEquals("note-3001", (intent.getSerializableExtra("note") as Note).id)

        val page = settle(Robolectric.buildActivity(JournalNoteDetailPage::class.java, intent).setup().get())
        val components = page.findViewById<RecyclerView>(R.id.journal_note_relevant_components_list)
        assertEquals(listOf("BSK-200", "RM-3"), texts(components))
        components.getChildAt(1).performClick()
        val opened = startedFrom(page, ComponentInfoActivity::class.java, "the component screen")
        assertEquals(DETECTOR, (opened.getSerializableExtra("component") as Component).tid)
    }
}
