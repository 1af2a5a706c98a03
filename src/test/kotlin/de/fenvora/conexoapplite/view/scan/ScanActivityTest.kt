/*
 * Robolectric tests for ScanActivity's three input paths: keyboard-wedge RFID input on tab 1, NFC
 * intents on tab 2, and the tab and floating-menu switches that turn these readers on and off.
 * ScanActivity keeps its reader switches and saved tab in static fields, so setUp resets them and
 * start() sets the saved tab before the activity is built. RFID input has the form "TID#EPC".
 * Tests check the tid or location in the started activity's extras, or the error dialog's title.
 * Rejected input must not send any portal request. dismiss() taps OK and idles the looper so the
 * next input in a loop is read again.
 */
package de.fenvora.conexoapplite.view.scan

import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.nfc.NfcAdapter
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.View
import com.getbase.floatingactionbutton.AddFloatingActionButton
import com.google.android.material.tabs.TabLayout
import de.fenvora.conexoapplite.R
import de.fenvora.conexoapplite.loginAsDemo
import de.fenvora.conexoapplite.message
import de.fenvora.conexoapplite.model.component.Component
import de.fenvora.conexoapplite.model.location.TaggedLocation
import de.fenvora.conexoapplite.portal
import de.fenvora.conexoapplite.view.componentInfo.ComponentInfoActivity
import de.fenvora.conexoapplite.view.login.LoginActivity
import de.fenvora.conexoapplite.view.settings.SettingsActivity
import de.fenvora.conexoapplite.view.tagInfo.TagInfoActivity
import de.fenvora.conexoapplite.view.util.CustomFloatingActionsMenu
import de.fenvora.conexoapplite.startedFrom
import de.fenvora.conexoapplite.title
import de.fenvora.conexoapplite.waitFor
import de.fenvora.conexoapplite.waitForDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNfcAdapter

@RunWith(RobolectricTestRunner::class)
class ScanActivityTest {

    /**
     * The tag id and the digital link both resolve to the same component in the fake portal.
     */
    private val c1 = "E2801160600002085C5B7A01"
    private val c1Link = "https://id.fenvora.de/01/04012345000017/21/BSK200-000981"

    @Before
    fun setUp() {
        loginAsDemo()
        portal.reset()
        ScanActivity.enableKeyListener = true
        ScanActivity.enableNfcReader = false
        ScanActivity.newIntentCalled = false
    }

    /**
     * The saved tab must be set before the activity is built, because the screen opens on it.
     */
    private fun start(tab: Int = 1): ActivityController<ScanActivity> {
        ScanActivity.actualTabIndex = tab
        return Robolectric.buildActivity(ScanActivity::class.java).setup()
    }

    /** Types like the keyboard-wedge reader: the characters, then Enter. */
    private fun type(activity: ScanActivity, text: String) {
        // The virtual keyboard's KeyCharacterMap turns each character into its down and up events,
        // adding shift for capitals. The Enter pair afterwards ends the input.
        for (e in KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray())) activity.dispatchKeyEvent(e)
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
    }

    private fun dismiss(dialog: AlertDialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idling runs the dialog's dismiss callbacks, after which the reader accepts input again.
        ShadowLooper.idleMainLooper()
    }

    /** The device's NFC chip: present, switched on or off. */
    private fun nfcAdapter(enabled: Boolean): ShadowNfcAdapter {
        val app = RuntimeEnvironment.getApplication()
        // Without the NFC system feature there would be no default adapter for the shadow to
        // switch on or off.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        return shadowOf(NfcAdapter.getDefaultAdapter(app)).apply { setEnabled(enabled) }
    }

    @Test
    fun rfidTagOpensComponent() {
        val activity = start().get()
        // A 24-character TID followed by a 24-character EPC of zeros.
        type(activity, "$c1#000000000000000000000000")
        val next = startedFrom(activity, ComponentInfoActivity::class.java)
        assertEquals(c1, (next.getSerializableExtra("component") as Component).tid)
    }

    @Test
    fun locationTagOpensTagInfo() {
        val activity = start().get()
        // This TID and EPC pair must open the location screen with the TID as the location's tid.
        type(activity, "E2801170200001A4C3D5E601#000100000000000000000000")
        val next = startedFrom(activity, TagInfoActivity::class.java)
        assertEquals("E2801170200001A4C3D5E601", (next.getSerializableExtra("location") as TaggedLocation).tid)
    }

    @Test
    fun malformedTidShowsTidFormatPopup() {
        val activity = start().get()
        // Both inputs differ from the valid c1 form, one in its first character and one in where
        // "#" falls. Both must get the TID-format popup.
        for (input in listOf("A2801160600002085C5B7A01#000000000000000000000000", "E2801160600002085C5B7A#01000000000000000000000000")) {
            type(activity, input)
            val dialog = waitForDialog()
            // The input is passed as the assertion message, so a failure names the case.
            assertEquals(input, activity.getString(R.string.Portal_Scan_Error_Message_Title_RFID_TID_Format_Error), dialog.title())
            dismiss(dialog)
        }
        // Format errors are caught before any lookup, so the portal sees no request at all.
        assertEquals(0, portal.requests.size)
    }

    @Test
    fun unknownTidShowsNoDataPopupNamingTheId() {
        val activity = start().get()
        type(activity, "E2801160600002085C5B7AFF#000000000000000000000000")
        val dialog = waitForDialog()
        assertEquals(activity.getString(R.string.Portal_Scan_Error_Message_Title_No_Data), dialog.title())
        // An unknown tid is looked up and then reported, with the message ending in that tid.
        assertTrue(dialog.message(), dialog.message().endsWith("E2801160600002085C5B7AFF"))
    }

    /** Each EPC rule ends in its own popup; after OK the reader types again. */
    @Test
    fun epcErrorsShowTheirPopups() {
        val activity = start().get()
        // Each pair holds an EPC variant and the dialog title it must produce. The loop dismisses
        // each dialog so the next input is read.
        val cases = listOf(
            "$c1#000600000000000000000000" to R.string.Portal_Scan_Error_Message_Title_RFID_EPC_Not_Supportet_Error,
            "$c1#0206000000000000000000000000" to R.string.Portal_Scan_Error_Message_Title_RFID_No_Many_Items_Error,
            "$c1#010C0000000000000000000000" to R.string.Portal_Scan_Error_Message_Title_RFID_EPC_Format_Error,
            "$c1#010000000000000000000000" to R.string.Portal_Scan_Error_Message_Title_RFID_EPC_Format_Error,
            "$c1#00030100000000000000000000000000" to R.string.Portal_Scan_Error_Message_Title_RFID_NOT_SUPPORTED_IN_CURRENT_APP_VERSION,
        )
        for ((input, title) in cases) {
            type(activity, input)
            val dialog = waitForDialog()
            assertEquals(input, activity.getString(title), dialog.title())
            dismiss(dialog)
        }
        // All of these are rejected locally, so none reaches the portal.
        assertEquals(0, portal.requests.size)
    }

    @Test
    fun portalFailureShowsConnectionError() {
        // The component endpoint answers 500, which must show the connection-error title.
        portal.forceStatus("/exchangelite/component", 500)
        val activity = start().get()
        type(activity, "$c1#000000000000000000000000")
        assertEquals(activity.getString(R.string.Portal_Scan_Error_Message_Title_Connection_Error), waitForDialog().title())
    }

    @Test
    fun opensOnSavedTabAndSwitchingTabsSwitchesTheInput() {
        // A saved tab of 2 is restored, while 3 lies outside the three tabs and falls back to tab
        // 0.
        assertEquals(2, start(2).get().findViewById<TabLayout>(R.id.rfid_info_tab_layout).selectedTabPosition)
        assertEquals(0, start(3).get().findViewById<TabLayout>(R.id.rfid_info_tab_layout).selectedTabPosition)

        val activity = start(0).get()
        val tabs = activity.findViewById<TabLayout>(R.id.rfid_info_tab_layout)
        assertEquals(listOf(R.string.Scan_TabBar_Text_Qr, R.string.Scan_TabBar_Text_Rfid, R.string.Scan_TabBar_Text_Nfc).map { activity.getString(it) },
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // On the QR tab the key listener is off. The RFID tab turns it on, the NFC tab turns it
        // off and enables the NFC reader, and going back to QR disables NFC. Each tab change is
        // handled after the looper runs, hence the idle calls.
        assertFalse(ScanActivity.enableKeyListener)
        tabs.getTabAt(1)!!.select()
        ShadowLooper.idleMainLooper()
        assertTrue(ScanActivity.enableKeyListener)
        tabs.getTabAt(2)!!.select()
        ShadowLooper.idleMainLooper()
        assertFalse(ScanActivity.enableKeyListener)
        assertTrue(ScanActivity.enableNfcReader)
        tabs.getTabAt(0)!!.select()
        ShadowLooper.idleMainLooper()
        assertFalse(ScanActivity.enableNfcReader)
    }

    @Test
    fun expandedMenuPausesReaderAndBackgroundTapResumesIt() {
        val activity = start().get()
        // Clicking the menu's add button expands it and shows the dimmed background. While it is
        // shown, typed input produces neither a dialog nor a request. Tapping the background
        // collapses the menu, and the same input then opens the component.
        val menu = activity.findViewById<CustomFloatingActionsMenu>(R.id.FloatingActionBarMenu)
        (0 until menu.childCount).map { menu.getChildAt(it) }.first { it is AddFloatingActionButton }.performClick()
        val background = activity.findViewById<View>(R.id.FloatingActionBarScreenBackground)
        assertEquals(View.VISIBLE, background.visibility)
        type(activity, "$c1#000000000000000000000000")
        ShadowLooper.idleMainLooper()
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(0, portal.requests.size)

        background.performClick()
        assertEquals(View.GONE, background.visibility)
        type(activity, "$c1#000000000000000000000000")
        startedFrom(activity, ComponentInfoActivity::class.java)
    }

    @Test
    fun menuButtonsOpenSettingsAndLogOut() {
        val activity = start().get()
        activity.findViewById<View>(R.id.FloatingActionButtonSettings).performClick()
        startedFrom(activity, SettingsActivity::class.java)
        activity.findViewById<View>(R.id.FloatingActionButtonLogout).performClick()
        startedFrom(activity, LoginActivity::class.java)
        // Logout also finishes the scan screen.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun nfcTagWithDigitalLinkOpensComponent() {
        val adapter = nfcAdapter(enabled = true)
        val controller = start(2)
        // On the NFC tab with the adapter switched on, the scan screen must hold foreground
        // dispatch.
        assertEquals(controller.get(), adapter.enabledActivity)
        // newIntent delivers the tag as NFC dispatch would.
        controller.newIntent(Intent(NfcAdapter.ACTION_NDEF_DISCOVERED, Uri.parse(c1Link)))
        val next = startedFrom(controller.get(), ComponentInfoActivity::class.java)
        assertEquals(c1, (next.getSerializableExtra("component") as Component).tid)
    }

    @Test
    fun nfcTagWithoutUsableNdefShowsItsPopup() {
        nfcAdapter(enabled = true)
        val controller = start(2)
        val activity = controller.get()
        val cases = listOf(
            Intent(NfcAdapter.ACTION_TAG_DISCOVERED) to R.string.Scan_Nfc_ErrorTitle_UninitializedTagScanned,
            Intent(NfcAdapter.ACTION_NDEF_DISCOVERED) to R.string.Scan_Nfc_ErrorTitle_EmptyUrlFound,
        )
        for ((intent, title) in cases) {
            controller.newIntent(intent)
            val dialog = waitForDialog()
            assertEquals(activity.getString(title), dialog.title())
            dismiss(dialog)
        }
    }

    /** After a failed lookup the reader is paused and resumed by the menu like after any other. */
    @Test
    fun nfcReaderResumesAfterFailedLookup() {
        nfcAdapter(enabled = true)
        val controller = start(2)
        val activity = controller.get()
        // The link is unknown to the fake portal, which must give the no-data popup.
        controller.newIntent(Intent(NfcAdapter.ACTION_NDEF_DISCOVERED, Uri.parse("https://id.fenvora.de/01/00000000000000/21/X")))
        val dialog = waitForDialog()
        assertEquals(activity.getString(R.string.Portal_Scan_Error_Message_Title_No_Data), dialog.title())
        dismiss(dialog)
        val menu = activity.findViewById<CustomFloatingActionsMenu>(R.id.FloatingActionBarMenu)
        // Expanding and then collapsing the menu pauses and resumes the reader. The following NFC
        // link must then open the component again.
        menu.expand()
        menu.collapse()
        controller.newIntent(Intent(NfcAdapter.ACTION_NDEF_DISCOVERED, Uri.parse(c1Link)))
        startedFrom(activity, ComponentInfoActivity::class.java)
    }

    @Test
    fun missingOrDisabledReaderShowsItsPopup() {
        // An adapter that is present but switched off must show the "not enabled" popup.
        nfcAdapter(enabled = false)
        val activity = start(2).get()
        assertEquals(activity.getString(R.string.Scan_Nfc_ErrorTitle_NfcReaderNotEnabled), waitForDialog().title())

        // Without NFC hardware the popup differs. waitFor polls the latest dialog, since the
        // previous screen's dialog may still be the latest one at first.
        ShadowNfcAdapter.setNfcHardwareExists(false)
        val other = start(2).get()
        waitFor("the no-reader popup") { (ShadowDialog.getLatestDialog() as AlertDialog).title() == other.getString(R.string.Scan_Nfc_ErrorTitle_NoNfcReaderFound) }
    }

    @Test
    fun nfcTagOutsideTheNfcTabIsIgnored() {
        nfcAdapter(enabled = true)
        // On the RFID tab, NFC intents are ignored, producing neither a dialog nor a portal
        // request.
        val controller = start(1)
        controller.newIntent(Intent(NfcAdapter.ACTION_NDEF_DISCOVERED, Uri.parse(c1Link)))
        ShadowLooper.idleMainLooper()
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(0, portal.requests.size)
    }
}
