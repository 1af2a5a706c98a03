/*
 * Checks the document tab of the component screen. Documents are listed by title, and a tapped PDF
 * is downloaded once into the app's file directory and opened with a view intent through the
 * FileProvider. A download that fails, a missing file and a missing viewer each show their own
 * toast. setUp clears the FileProvider's cached roots, because a new test may have a different
 * files directory than the first test of the JVM.
 */
package de.fenvora.conexoapplite.view.componentInfo

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import de.fenvora.conexoapplite.App
import de.fenvora.conexoapplite.R
import de.fenvora.conexoapplite.loginAsDemo
import de.fenvora.conexoapplite.model.common.CustomDocument
import de.fenvora.conexoapplite.portal
import de.fenvora.conexoapplite.waitFor
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class TabFragmentComponentDocumentTest {

    /**
     * The name the report is stored under and requested by.
     */
    private val report = "cd-5103-report-inspection.pdf"

    @Before
    fun setUp() {
        portal.reset()
        loginAsDemo()
        forgetFileProviderRoots()
    }

    private fun documents(activity: ComponentInfoActivity) =
        activity.tab(2).findViewById<RecyclerView>(R.id.ComponentLocationDocumentationListView)

    private fun RecyclerView.tap(title: String) {
        // The row is found by its texts and must be unique. The click goes to its card view, which
        // handles taps.
        val row = (0 until childCount).map { getChildAt(it) }.single { texts(it).contains(title) }
        row.findViewById<View>(R.id.component_location_listview_single_item_container_card_view).performClick()
    }

    @Test
    fun documentsAreListedByTitleAndATappedPdfIsStoredAndOpened() {
        val activity = openComponent(scanComponent(DAMPER))
        val list = documents(activity)
        // All documents of the component appear together, sorted by title.
        assertEquals(listOf("Konformitätserklärung BSK-200 [de, en]", "Kundendatenblatt BSK-200", "Montageanleitung BSK-200 [de, en]",
            "Produktbild BSK-200", "Prüfbericht Inbetriebnahme"),
            (0 until list.childCount).map { texts(list.getChildAt(it)).first() })

        list.tap("Prüfbericht Inbetriebnahme")
        waitFor("the viewer") { shadowOf(activity).peekNextStartedActivity() != null }
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        // The viewer receives a content URI for the stored file rather than a file path.
        assertEquals("content://de.fenvora.conexoapplite.braneto.fileprovider/documents/$report", view.data.toString())
        assertArrayEquals(File(portal.dataFile.parentFile, "files/report-inspection.pdf").readBytes(),
            App.applicationContext().getFileStreamPath(report).readBytes())
    }

    @Test
    fun aStoredDocumentIsNotDownloadedAgain() {
        val list = documents(openComponent(scanComponent(DAMPER)))
        val activity = list.context as ComponentInfoActivity
        // nextStartedActivity takes each intent off the queue, so the second wait needs a new view
        // intent.
        repeat(2) {
            list.tap("Prüfbericht Inbetriebnahme")
            waitFor("the viewer") { shadowOf(activity).nextStartedActivity?.action == Intent.ACTION_VIEW }
        }
        // Only one request for the file may reach the portal, so the second tap must open the
        // stored copy.
        assertEquals(1, portal.requests.count { it.path.endsWith(report) })
    }

    @Test
    fun failedDownloadMissingFileAndMissingViewerEachShowTheirToast() {
        // A document the portal does not have, added to the scanned component so that its download
        // fails.
        val unknown = CustomDocument().apply {
            title = "Altes Protokoll"; fileName = "Protokoll_alt.pdf"; mimeType = "application/pdf"; size = 100
            fileNameOnFileSystem = "cd-9999-old.pdf"; downloadUrl = "/ServicePortal/restApi/document/download/cd-9999-old.pdf"
        }
        val component = scanComponent(DAMPER).apply { customDocuments = customDocuments!! + unknown }
        val activity = openComponent(component)
        val s = { id: Int -> activity.getString(id) }

        documents(activity).tap("Altes Protokoll")
        waitFor("the toast") { ShadowToast.getTextOfLatestToast() != null }
        // The toast puts the file name between two string parts.
        assertEquals(s(R.string.Download_Document_Could_Download_File_1) + "Protokoll_alt.pdf" + s(R.string.Download_Document_Could_Download_File_2),
            ShadowToast.getTextOfLatestToast())
        assertEquals(false, App.applicationContext().getFileStreamPath("cd-9999-old.pdf").exists())

        // Called directly to open a file that was never stored.
        de.fenvora.conexoapplite.view.util.UiUtils.showDocument(activity, unknown)
        assertEquals(s(R.string.Open_Document_File_Not_Found_1) + "Protokoll_alt.pdf" + s(R.string.Open_Document_File_Not_Found_2),
            ShadowToast.getTextOfLatestToast())

        // With activity checking on, no installed app can handle the view intent, so the third
        // case finds no viewer.
        shadowOf(activity.application).checkActivities(true)
        documents(activity).tap("Prüfbericht Inbetriebnahme")
        // The third toast comes from the failed attempt to open the stored report.
        waitFor("the toast") { ShadowToast.shownToastCount() == 3 }
        assertEquals(s(R.string.Open_Document_No_External_Application_Found) + "Pruefbericht_2024-02-10.pdf", ShadowToast.getTextOfLatestToast())
    }
}
