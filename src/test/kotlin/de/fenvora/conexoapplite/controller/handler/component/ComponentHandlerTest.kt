/*
 * Compares the two ways ComponentHandler loads a component. The scan calls
 * requestDataWithReferences through scanComponent, and the export path calls requestData. Both
 * must produce the same fields, reduced by summary to sorted, comparable text. Other tests check
 * NO_DATA for a missing product or an unknown tid, and which files a scan stores in the app's file
 * directory. The rest cover DocumentHandler: a download shorter than its declared size must fail
 * and leave no file, and document requests that fail must be left out of a single callback with an
 * empty list.
 */
package de.fenvora.conexoapplite.controller.handler.component

import com.google.gson.JsonParser
import de.fenvora.conexoapplite.App
import de.fenvora.conexoapplite.controller.connection.HttpsConnection
import de.fenvora.conexoapplite.controller.connection.IHttpsConnection
import de.fenvora.conexoapplite.controller.handler.DataType
import de.fenvora.conexoapplite.controller.handler.InfoState
import de.fenvora.conexoapplite.controller.handler.UI_Info
import de.fenvora.conexoapplite.controller.handler.common.DocumentHandler
import de.fenvora.conexoapplite.loginAsDemo
import de.fenvora.conexoapplite.model.component.Component
import de.fenvora.conexoapplite.portal
import de.fenvora.conexoapplite.view.componentInfo.ACTUATOR
import de.fenvora.conexoapplite.view.componentInfo.DAMPER
import de.fenvora.conexoapplite.view.componentInfo.scanComponent
import de.fenvora.conexoapplite.waitFor
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class ComponentHandlerTest {

    @Before
    fun setUp() {
        portal.reset()
        loginAsDemo()
    }

    /**
     * A null array counts as empty, and the mapped texts are sorted so that the order in which
     * either path fills an array does not matter.
     */
    private fun <T> Array<out T>?.names(name: (T) -> Any?) = (this?.toList() ?: emptyList()).map { name(it).toString() }.sorted()

    /**
     * Each nested array is reduced to text through names, so the comparison goes by content and
     * not by object identity or order.
     */
    private fun Component.summary(): List<Any?> = listOf(
        tid, manufacturerSerialnumber, batchNumber, productionDate, product?.id, product?.manufacturer?.name,
        product?.productI18N?.articleDescriptionL, product?.icon, product?.keyValues.names { it.key },
        keyValues.names { it.key + "=" + it.value }, trustedAttributes.names { it.value },
        product?.trustedAttributes.names { it.trustedAttributeKeysI18N.names { k -> k.title } },
        parentComponent?.tid, childComponents.names { it.tid }, customDocuments.names { it.title },
        masterDataDocuments.names { it.title }, product?.allDocuments.names { it.title }, notes.names { it.content }
    )

    @Test
    fun exportPathBuildsTheSameComponentAsTheScan() {
        val scanned = scanComponent(DAMPER)
        val info = UI_Info()
        // The export path is given the same tid and an empty second argument, like the scan
        // helper.
        ComponentHandler(DAMPER, "").requestData(info, HttpsConnection, App.applicationContext())

        assertEquals(InfoState.DATA_AVAILABLE, info.infoState)
        assertEquals(DataType.COMPONENT, info.dataType)
        val exported = info.content as Component
        assertEquals(scanned.summary(), exported.summary())
        // Only the scanned actions whose id starts with "act" are expected from the export path.
        assertEquals(scanned.actions.names { it.id }.filter { it.startsWith("act") }, exported.actions.names { it.id })

        val child = UI_Info()
        ComponentHandler(ACTUATOR, "").requestData(child, HttpsConnection, App.applicationContext())
        assertEquals(scanComponent(ACTUATOR).summary(), (child.content as Component).summary())
    }

    @Test
    fun componentWithoutProductOrUnknownGivesNoData() {
        // Delegates everything to HttpsConnection except requestDataWithReferences, whose JSON
        // answer loses its product field.
        val withoutProduct = object : IHttpsConnection by HttpsConnection {
            override fun requestDataWithReferences(entity: String, filterValue: String): String =
                JsonParser.parseString(HttpsConnection.requestDataWithReferences(entity, filterValue))
                    .asJsonObject.apply { remove("product") }.toString()
        }
        val info = UI_Info()
        // Called directly because requestDataWithReferences is the only method the wrapper
        // changes.
        ComponentHandler(DAMPER, "").requestDataWithReferences(info, withoutProduct, App.applicationContext())
        assertEquals(InfoState.NO_DATA, info.infoState)
        assertNull(info.content)

        val unknown = UI_Info()
        // This tid is not in the portal data, so the export path must also report NO_DATA.
        ComponentHandler("E2801160600002085C5B7AFF", "").requestData(unknown, HttpsConnection, App.applicationContext())
        assertEquals(InfoState.NO_DATA, unknown.infoState)
    }

    @Test
    fun scanStoresTheImagesButNotThePdfs() {
        scanComponent(DAMPER)
        val app = App.applicationContext()
        // Stored names carry a prefix and a document id, while the portal serves the bare names.
        // The bytes are compared against the portal's files directory next to its data file.
        for ((stored, served) in listOf("md-5001-icon-bsk200.png" to "icon-bsk200.png", "cd-5105-photo-rating.png" to "photo-rating.png",
                "cd-5104-photo-action.png" to "photo-action.png", "cd-5106-photo-note.png" to "photo-note.png"))
            assertArrayEquals(stored, File(portal.dataFile.parentFile, "files/$served").readBytes(), app.getFileStreamPath(stored).readBytes())
        // Running the scan must not download the PDFs.
        for (pdf in listOf("cd-5103-report-inspection.pdf", "md-5002-manual-bsk200.pdf", "cd-5107-report-note.pdf"))
            assertFalse(pdf, app.getFileStreamPath(pdf).exists())
    }

    @Test
    fun downloadEndingShortOfTheDeclaredSizeLeavesNoFile() {
        val pdf = scanComponent(DAMPER).customDocuments!!.first { it.mimeType == "application/pdf" }
        // Raising the declared size by 100 makes the complete download look 100 bytes short.
        pdf.size = pdf.size!! + 100
        var loaded: Boolean? = null
        DocumentHandler().loadDocumentBinary(pdf, HttpsConnection, App.applicationContext()) { loaded = it }
        // The assertion right after the call expects the callback to have run already, with false.
        assertEquals(false, loaded)
        assertFalse(App.applicationContext().getFileStreamPath(pdf.fileNameOnFileSystem).exists())
    }

    @Test
    fun failedDocumentRequestsAreLeftOutOfTheOneResult() {
        val component = scanComponent(DAMPER)
        // Status 500 makes every custom and master-data document request fail.
        portal.forceStatus("export/customDocument", 500)
        portal.forceStatus("export/masterDataDocument", 500)
        // Thread-safe lists, because the callbacks may arrive from background threads.
        val custom = CopyOnWriteArrayList<List<String?>>()
        val master = CopyOnWriteArrayList<List<String?>>()
        DocumentHandler().requestCustomDocuments(component.customDocuments, HttpsConnection, App.applicationContext()) { custom.add(it.orEmpty().map { d -> d.id }) }
        DocumentHandler().requestMasterDataDocuments(component.masterDataDocuments, HttpsConnection, App.applicationContext()) { master.add(it.orEmpty().map { d -> d.id }) }
        waitFor("both results") { custom.isNotEmpty() && master.isNotEmpty() }
        // The extra half second gives a second callback time to show up, so the next checks prove
        // that there was exactly one.
        Thread.sleep(500)
        assertEquals(listOf(emptyList<String?>()), custom)
        assertEquals(listOf(emptyList<String?>()), master)
    }
}
