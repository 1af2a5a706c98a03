/*
 * Feeds raw reads of the form TID, separator, EPC to RfidHandler.handleScanData against the portal
 * replacement. Each test checks what comes back: a component, a tagged location, or NO_DATA
 * together with the id that was looked up. The found helper reduces each result to its kind and
 * tid, and it fails unless data was found. The token test shortens the token lifetime and logs in
 * again, so the handler has to renew the token before its lookup.
 */
package de.fenvora.conexoapplite.controller.handler

import de.fenvora.conexoapplite.controller.admin.Administration
import de.fenvora.conexoapplite.loginAsDemo
import de.fenvora.conexoapplite.model.component.Component
import de.fenvora.conexoapplite.model.location.TaggedLocation
import de.fenvora.conexoapplite.portal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The RFID rules behind the scan screen: what a TID#EPC read is looked up as. */
@RunWith(RobolectricTestRunner::class)
class RfidHandlerTest {

    /**
     * c1 is a component tid, and tl1 and tl2 are tagged-location tids. other is only used as a
     * read TID that names nothing by itself, so those tests pass only if the lookup goes by the
     * EPC.
     */
    private val c1 = "E2801160600002085C5B7A01"
    private val tl1 = "E2801170200001A4C3D5E601"
    private val tl2 = "E2801170200001A4C3D5E602"
    private val other = "E2801160600002085C5B7AFF"

    @Before
    fun setUp() {
        loginAsDemo()
        portal.reset()
    }

    /** The tid of the component or tagged location found, prefixed with its kind. */
    private fun found(read: String): String {
        val info = RfidHandler.handleScanData(read)
        // The read is the assertion message, so a failure names the input that produced it.
        assertEquals(read, InfoState.DATA_AVAILABLE, info.infoState)
        return when (val content = info.content) {
            is Component -> "component " + content.tid
            is TaggedLocation -> "location " + content.tid
            else -> "nothing"
        }
    }

    @Test
    fun everySeparatorCaseAndLeadingNoiseIsAccepted() {
        // The last read has two leading characters and a lowercase tid, yet the expected component
        // tid is in uppercase. The handler is expected to skip the noise and normalise the case.
        for (read in listOf("$c1§000000000000000000000000", "$c1$000000000000000000000000",
                "$c1£000000000000000000000000", "xx" + c1.lowercase() + "#000000000000000000000000"))
            assertEquals(read, "component $c1", found(read))
    }

    @Test
    fun epcDataHeaderCarriesTheEpc() {
        // An EPC given with a header and spaces between its bytes must still lead to c1.
        assertEquals("component $c1", found("$c1#010C 00 00 00 00 00 00 00 00 00 00 00 00"))
    }

    @Test
    fun retrofitTagFallsBackToTaggedLocation() {
        // The same EPC payload is used with both tids, and the handler is expected to find a
        // component first and fall back to a tagged location when the tid names no component.
        assertEquals("component $c1", found("$c1#000200000000000000000000"))
        assertEquals("location $tl1", found("$tl1#000200000000000000000000"))
    }

    @Test
    fun replacementChipOpensWhatTheOriginalTidNames() {
        // Here the lookup must use the tid carried at the end of the EPC, not the TID of the chip
        // that was read.
        assertEquals("component $c1", found("$other#00030000$c1"))
        assertEquals("location $tl1", found("$other#00030000$tl1"))
        assertEquals("location $tl2", found("$other#00030200$tl2"))
        // The tid in the EPC is unknown, so the result is NO_DATA, and conexoID still holds the
        // tid from the EPC rather than the chip's own TID.
        val info = RfidHandler.handleScanData("$other#00030000E2801160600002085C5B7A0F")
        assertEquals(InfoState.NO_DATA, info.infoState)
        assertEquals("E2801160600002085C5B7A0F", info.conexoID)
    }

    @Test
    fun customSerialTagsAreLookedUpBySerial() {
        // type 04: "FENVOR" (hex), number 1, serial 0x3039 = 12345
        assertEquals("component E2801160600002085C5B7A04", found("$other#000446454E564F5200013039"))
        // type 05: manufacturer in EPC[12..28] of the payload, serial = the TID
        assertEquals("component E2801160600002085C5B7A04", found("E2003412B802011A2B3C4D5E#0005000000000000" + "46454E564F520001"))
        // The serial 0x3030 is 12336, which ends the expected conexoID. No component has that
        // serial, so the built id is reported with NO_DATA.
        val info = RfidHandler.handleScanData("$other#000446454E564F5200013030")
        assertEquals(InfoState.NO_DATA, info.infoState)
        assertEquals("FENVOR1000000000012336", info.conexoID)
    }

    @Test
    fun tokenAboutToExpireIsRenewedBeforeTheLookup() {
        // A 10-second lifetime only applies to tokens issued afterwards, hence the second login.
        portal.tokenLifetimeSeconds = 10
        loginAsDemo()
        val old = Administration.authentification!!.tokenValue
        // Clearing the recorded requests makes the first remaining request the one that the lookup
        // itself triggered.
        portal.clearRequests()
        assertEquals("component $c1", found("$c1#000000000000000000000000"))
        // The first request of the lookup must be a login, which proves the renewal happens before
        // the data request.
        assertEquals("/ServicePortal/restApi/login", portal.requests.first().path)
        assertNotEquals(old, Administration.authentification!!.tokenValue)
    }
}
