/*
 * Scans the tagged location through LocationHandler and checks the files this leaves in the app's
 * file directory. The icons and photos of its components must be stored byte for byte as the
 * portal serves them, and the PDFs must not be stored. A second test has the portal send its
 * answer one byte at a time.
 */
package de.fenvora.conexoapplite.controller.handler.location

import de.fenvora.conexoapplite.App
import de.fenvora.conexoapplite.loginAsDemo
import de.fenvora.conexoapplite.portal
import de.fenvora.conexoapplite.view.componentInfo.SHAFT
import de.fenvora.conexoapplite.view.componentInfo.scanLocation
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LocationHandlerTest {

    @Before
    fun setUp() {
        portal.reset()
        loginAsDemo()
    }

    @Test
    fun scanStoresTheComponentIconsAndPhotosButNotThePdfs() {
        scanLocation(SHAFT)
        val app = App.applicationContext()
        for ((stored, served) in listOf("md-5001-icon-bsk200.png" to "icon-bsk200.png", "md-5003-icon-rm3.png" to "icon-rm3.png",
                "cd-5102-icon-sa24.png" to "icon-sa24.png", "cd-5104-photo-action.png" to "photo-action.png",
                "cd-5106-photo-note.png" to "photo-note.png"))
            assertArrayEquals(stored, File(portal.dataFile.parentFile, "files/$served").readBytes(), app.getFileStreamPath(stored).readBytes())
        for (pdf in listOf("md-5002-manual-bsk200.pdf", "cd-5107-report-note.pdf"))
            assertFalse(pdf, app.getFileStreamPath(pdf).exists())
    }

    @Test
    fun answerArrivingInSmallPiecesKeepsItsUmlauts() {
        // With one byte per piece, each umlaut is split across pieces, so the name comes out right
        // only if the bytes are decoded as a whole.
        portal.answerPieceBytes = 1
        assertEquals("Lüftungsschacht L-301", scanLocation(SHAFT).name)
    }
}
