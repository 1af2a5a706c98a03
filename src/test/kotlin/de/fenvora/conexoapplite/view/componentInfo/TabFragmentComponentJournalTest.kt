/*
 * Robolectric tests for the journal tab of ComponentInfoActivity, run against the in-process fake
 * portal after a demo login. Each test scans a component, opens its screen and reads the journal
 * rows as laid-out children of the tab's RecyclerView. openRating and openNote tap a row and check
 * that the started intent carries the expected entry id. They then build the detail page from that
 * same intent, so the page gets exactly what the journal handed over. setUp resets the portal
 * before logging in and pins the default time zone to UTC, so the date and duration strings the
 * tests expect do not depend on the host machine.
 */
package de.fenvora.conexoapplite.view.componentInfo

import de.fenvora.conexoapplite.startedFrom
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.fenvora.conexoapplite.controller.util.TimeFormatter
import de.fenvora.conexoapplite.R
import de.fenvora.conexoapplite.loginAsDemo
import de.fenvora.conexoapplite.model.common.Note
import de.fenvora.conexoapplite.model.component.Action
import de.fenvora.conexoapplite.model.component.Component
import de.fenvora.conexoapplite.portal
import de.fenvora.conexoapplite.view.journalDetailPages.JournalNoteDetailPage
import de.fenvora.conexoapplite.view.journalDetailPages.JournalRatingDetailPage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import de.fenvora.conexoapplite.model.location.TaggedLocation
import de.fenvora.conexoapplite.view.tagInfo.TagInfoActivity
import de.fenvora.conexoapplite.waitFor
import org.robolectric.Shadows.shadowOf
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Calendar
import java.util.GregorianCalendar
import org.robolectric.annotation.GraphicsMode

/**
 * The very tall window lets the journal RecyclerView lay out every row at once, which rows()
 * depends on because it only sees attached child views.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h4000dp")
class TabFragmentComponentJournalTest {

    @Before
    fun setUp() {
        // The reset comes first so the demo login below runs against fresh portal state.
        portal.reset()
        loginAsDemo()
        // The default zone is fixed so that formatted times such as "10 Feb 2024 - 09:15" and day
        // counts come out the same on every machine.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("UTC"))
        forgetFileProviderRoots()
    }

    /**
     * Reads the views the RecyclerView currently has attached, not the adapter's items. A row
     * scrolled out of the window would be missing, so the row indices used below only hold with
     * the tall-window qualifier.
     */
    private fun rows(activity: ComponentInfoActivity): List<View> {
        val list = activity.tab(1).findViewById<RecyclerView>(R.id.ComponentLocationJournalListView)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Each journal row shows its entry type in this status text, and tests compare it with the
     * localized string resources.
     */
    private fun View.type() = findViewById<TextView>(R.id.journal_install_component_status_text).text.toString()

    @Test
    fun journalListsEntriesNewestFirstWithTheirTypes() {
        val activity = openComponent(scanComponent(DAMPER))
        // The rows are expected newest first: planned, skipped, two ratings, a note and the
        // install. Index 1 is the skip, index 2 the first rating and index 4 the note, as used by
        // the tests below.
        assertEquals(listOf(R.string.Journal_Type_Planed, R.string.Journal_Type_Skipped, R.string.Journal_Type_Rating,
            R.string.Journal_Type_Rating, R.string.Journal_Type_Note, R.string.Journal_Type_Install).map { activity.getString(it) },
            rows(activity).map { it.type() })
        // mapNotNull keeps only rows that have a rating text view. The skip row reports the
        // "skipped" string, and the two rating rows report their severity texts.
        assertEquals(listOf(activity.getString(R.string.Journal_Rating_Container_Rating_Skipped), "Mangel", "geringer Mangel"),
            rows(activity).mapNotNull { it.findViewById<TextView>(R.id.journal_rating_text)?.text?.toString() })
    }

    /**
     * Renders the view into an ARGB bitmap and samples the middle pixel. The view must already be
     * laid out, because a zero width or height makes createBitmap throw.
     */
    private fun View.centrePixel(): Int {
        val bitmap = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888)
        draw(android.graphics.Canvas(bitmap))
        return bitmap.getPixel(width / 2, height / 2)
    }

    /**
     * Native graphics mode is needed so that drawing onto the Canvas produces real pixel colours
     * to compare.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun countIconsKeepTheirColoursBesideTheWhiteMenuIcons() {
        val activity = openComponent(scanComponent(DAMPER))
        // Row 4 is the note entry, whose linked-items counters carry the two count icons.
        val note = rows(activity)[4]
        for (icon in listOf(R.id.journal_linked_items_components_count_icon, R.id.journal_linked_items_locations_count_icon)) {
            val pixel = note.findViewById<View>(icon).centrePixel()
            // The hex value of the pixel serves as the failure message, so a failing run shows the
            // colour actually drawn.
            assertTrue(Integer.toHexString(pixel), pixel != android.graphics.Color.WHITE)
        }
        for (button in listOf(R.id.FloatingActionButtonScanQR, R.id.FloatingActionButtonScanRfid))
            assertEquals(android.graphics.Color.WHITE, activity.findViewById<View>(button).centrePixel())
    }

    /**
     * The row's inner card takes the click, not the row itself. The started intent's "rating"
     * extra must carry the expected Action id before the detail page is built from it.
     */
    private fun openRating(activity: ComponentInfoActivity, row: Int, id: String): JournalRatingDetailPage {
        rows(activity)[row].findViewById<View>(R.id.component_location_listview_journal_parent_container).performClick()
        val intent = startedFrom(activity, JournalRatingDetailPage::class.java, "the rating page")
        assertEquals(id, (intent.getSerializableExtra("rating") as Action).id)
        return settle(Robolectric.buildActivity(JournalRatingDetailPage::class.java, intent).setup().get())
    }

    @Test
    fun tappingTheRatingOpensItsDetailPageWithTheErrorFields() {
        // Row 2 holds rating rat-2001, which carries the error, cause, observation, measure and
        // follow-up texts checked below.
        val page = openRating(openComponent(scanComponent(DAMPER)), 2, "rat-2001")
        val shown = texts(page.findViewById(R.id.JournalRatingDetailPageScrollView))
        for (field in listOf("Mangel", "Auslöseeinrichtung klemmt", "Verschmutzung des Schmelzlots",
                "Klappe schließt erst nach zweitem Auslösen", "Schmelzlot gereinigt, Funktionsprüfung wiederholt", "Nachprüfung in 3 Monaten"))
            assertTrue("$field in $shown", shown.contains(field))
        // The toolbar's home item must finish the detail page.
        shadowOf(page).clickMenuItem(android.R.id.home)
        assertTrue(page.isFinishing)
    }

    @Test
    @Config(qualifiers = "w100dp-h4000dp")
    fun ratingPhotosGetOneColumnInAWindowNarrowerThanAPhoto() {
        val page = openRating(openComponent(scanComponent(DAMPER)), 2, "rat-2001")
        val grid = page.findViewById<RecyclerView>(R.id.journal_rating_rating_icons_container_gridview)
        assertEquals(1, (grid.layoutManager as GridLayoutManager).spanCount)
    }

    @Test
    fun durationCountsTheDaysOfTheMonthWhenAnHourIsBorrowed() {
        // From 15 Jan 10:00 to 15 Feb 09:00 is one hour short of a month. Because January has 31
        // days, borrowing the hour leaves 31 days minus one hour, which counts as 30 full days.
        // UTC from setUp keeps daylight-saving shifts out of this.
        val installed = GregorianCalendar(2024, Calendar.JANUARY, 15, 10, 0).time
        assertEquals("30 day(s)", TimeFormatter.getTimeDiff(installed, GregorianCalendar(2024, Calendar.FEBRUARY, 15, 9, 0).time))
    }

    @Test
    fun aTappedEntryTakesTapsAgainOnceTheScreenIsBack() {
        // Keeps the ActivityController rather than the activity, so the lifecycle can be driven
        // after the detail page opens.
        val screen = componentScreen(scanComponent(DAMPER)).setup()
        val card = rows(settle(screen.get()))[2].findViewById<View>(R.id.component_location_listview_journal_parent_container)
        card.performClick()
        startedFrom(screen.get(), JournalRatingDetailPage::class.java, "the rating page")
        // While the detail page is open, the tapped card stays disabled.
        assertFalse(card.isEnabled)

        // A full pause, stop, restart, start and resume cycle stands for returning from the detail
        // page. Only after it must the card accept taps again.
        screen.pause().stop().restart().start().resume()
        assertTrue(card.isEnabled)
    }

    @Test
    fun ratingPhotoStoredByTheScanOpensWithoutAnotherDownload() {
        val page = openRating(openComponent(scanComponent(DAMPER)), 2, "rat-2001")
        // Taps the first photo tile. The viewer is started asynchronously, hence the waitFor.
        page.findViewById<RecyclerView>(R.id.journal_rating_rating_icons_container_gridview).getChildAt(0).performClick()
        waitFor("the viewer") { shadowOf(page).peekNextStartedActivity() != null }
        assertEquals("content://de.fenvora.conexoapplite.braneto.fileprovider/documents/cd-5105-photo-rating.png",
            shadowOf(page).nextStartedActivity.data.toString())
        // Exactly one request for this file may exist, the one made during the scan, so opening
        // the viewer must reuse the stored copy.
        assertEquals(1, portal.requests.count { it.path.endsWith("cd-5105-photo-rating.png") })
    }

    @Test
    fun tappingTheSkipOpensTheDetailPageAsSkippedAfterTheInstall() {
        val activity = openComponent(scanComponent(DAMPER))
        // Row 1 is the skip entry rat-2002. Its page must show the skipped label, the reason, the
        // note and the skip time, and must not show the "nicht prüfbar" wording.
        val shown = texts(openRating(activity, 1, "rat-2002").findViewById(R.id.JournalRatingDetailPageScrollView))
        assertTrue(shown.toString(), shown.containsAll(listOf(activity.getString(R.string.Rating_Detail_View_Rating_Skipped),
            "Nicht zugänglich", "Termin mit Hausmeister vereinbaren", "10 Feb 2024 - 09:15")))
        assertFalse(shown.toString(), shown.contains("nicht prüfbar"))
    }

    /**
     * Unlike openRating, this helper scans the given tid itself, so tests can open notes of
     * different components.
     */
    private fun openNote(tid: String, row: Int, id: String): JournalNoteDetailPage {
        val activity = openComponent(scanComponent(tid))
        rows(activity)[row].findViewById<View>(R.id.component_location_listview_journal_parent_container).performClick()
        val intent = startedFrom(activity, JournalNoteDetailPage::class.java, "the note page")
        assertEquals(id, (intent.getSerializableExtra("note") as Note).id)
        return settle(Robolectric.buildActivity(JournalNoteDetailPage::class.java, intent).setup().get())
    }

    @Test
    fun tappingTheNoteOpensItsPageWhoseComponentOpensItsScreen() {
        val page = openNote(DAMPER, 4, "note-3001")
        val components = page.findViewById<RecyclerView>(R.id.journal_note_relevant_components_list)
        // The note links two components, and child 1 (RM-3) must open the screen of DETECTOR.
        assertEquals(listOf("BSK-200", "RM-3"), texts(components))
        components.getChildAt(1).performClick()
        val opened = startedFrom(page, ComponentInfoActivity::class.java, "the component screen")
        assertEquals(DETECTOR, (opened.getSerializableExtra("component") as Component).tid)
        shadowOf(page).clickMenuItem(android.R.id.home)
        assertTrue(page.isFinishing)
    }

    @Test
    fun notePageOpensItsLocationAndDocument() {
        val page = openNote(DAMPER, 4, "note-3001")
        page.findViewById<RecyclerView>(R.id.journal_note_relevant_locations_list).getChildAt(0).performClick()
        val location = startedFrom(page, TagInfoActivity::class.java, "the location screen")
        assertEquals(SHAFT, (location.getSerializableExtra("location") as TaggedLocation).tid)

        val documents = page.findViewById<RecyclerView>(R.id.journal_note_relevant_documents_list)
        // Only the first text of each document row is compared, which is its title.
        assertEquals(listOf("Foto Umbau", "Protokoll Umbau"), (0 until documents.childCount).map { texts(documents.getChildAt(it)).first() })
        // The click goes to the card view inside the row. The second document, a PDF, must open in
        // the viewer through the FileProvider URI.
        documents.getChildAt(1).findViewById<View>(R.id.component_location_listview_single_item_container_card_view).performClick()
        waitFor("the viewer") { shadowOf(page).peekNextStartedActivity() != null }
        assertEquals("content://de.fenvora.conexoapplite.braneto.fileprovider/documents/cd-5107-report-note.pdf",
            shadowOf(page).nextStartedActivity.data.toString())
    }

    @Test
    fun notePageShowsTheUpdateOnlyWhenTheNoteWasChanged() {
        // note-3001 was changed, so its page fills the "updated by" field.
        val changed = openNote(DAMPER, 4, "note-3001")
        assertEquals("Erika Service", changed.findViewById<TextView>(R.id.Note_Details_Updated_User_Title).text.toString())

        // note-3003 on ACTUATOR was never changed. It shows its creator, and the "updated by"
        // field is not shown.
        val unchanged = openNote(ACTUATOR, 1, "note-3003")
        assertEquals("Erika Service", unchanged.findViewById<TextView>(R.id.Note_Details_Created_User_Title).text.toString())
        assertFalse(unchanged.findViewById<View>(R.id.Note_Details_Updated_User_Title).isShown)
    }

    @Test
    fun componentWithoutHistoryShowsNotInstalledAndAnEmptyJournal() {
        // This tid has no install history, so the location header shows "not installed" and the
        // journal tab shows its no-data view.
        val activity = openComponent(scanComponent("E2801160600002085C5B7A04"))
        assertEquals(activity.getString(R.string.Component_Location_NotInstalled),
            activity.findViewById<TextView>(R.id.component_location_location_installed_type).text.toString())
        val journal = activity.tab(1)
        assertTrue(journal.findViewById<View>(R.id.ComponentJournalTabNoDataAvialable).isShown)
        // Zero attached children confirms that no journal rows were bound.
        assertEquals(0, journal.findViewById<RecyclerView>(R.id.ComponentLocationJournalListView).childCount)
    }
}
