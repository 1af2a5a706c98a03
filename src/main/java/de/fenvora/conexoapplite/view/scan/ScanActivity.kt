/*
 * Runs a tabbed scan screen with QR, RFID and NFC tabs, and sends key-entered codes and NFC tag
 * URLs to a DataRequestHandler. Selecting a tab, resuming, and the floating menu's enable callback
 * all call enableScanFunc, which re-checks the NFC reader and sets the shared flags
 * enableKeyListener and enableNfcReader for the visible tab; disableScanFunc clears them. Printing
 * key presses are buffered until Enter and then passed to RfidHandler. NFC intents arrive through
 * onNewIntent and become a ScannedNfcResult, which either shows a popup or loads the tag URL
 * through UrlCodeHandler. Popup and request callbacks reopen the flags so the next scan is
 * accepted.
 */
package de.fenvora.conexoapplite.view.scan

import android.app.PendingIntent
import android.content.Intent
import android.nfc.NfcAdapter
import android.os.Bundle
import android.view.KeyEvent
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import de.fenvora.conexoapplite.R
import de.fenvora.conexoapplite.R.id
import de.fenvora.conexoapplite.R.layout
import de.fenvora.conexoapplite.controller.handler.RfidHandler
import de.fenvora.conexoapplite.controller.handler.UrlCodeHandler
import de.fenvora.conexoapplite.controller.util.FirebaseController
import de.fenvora.conexoapplite.customization.NfcSettings
import de.fenvora.conexoapplite.view.util.ActivityUtilClass
import de.fenvora.conexoapplite.view.util.CustomFloatingActionsMenu
import de.fenvora.conexoapplite.view.util.LogFunction.logText
import de.fenvora.conexoapplite.view.util.PopupUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ScanActivity : ActivityUtilClass(), KeyEvent.Callback {
    /**
     * These flags live in the companion object, so every instance shares them and they keep their
     * values when the activity is recreated; actualTabIndex is only read here, by jumpToTabItem.
     */
    companion object {
        var actualTabIndex = 0
        var enableNfcReader = false
        /**
         * True while a scanned tag is being handled; it stops enableScanFunc from reopening the
         * NFC gate until a popup or request callback resets it.
         */
        var newIntentCalled = false
        var enableKeyListener = true
    }

    /**
     * Read once when the activity is constructed; false makes initNfcReader stop at
     * NfcTabNotEnabled and makes processIntent ignore every tag.
     */
    private val useNfcTab = NfcSettings.useNfcScan

    private lateinit var viewPager: ViewPager
    private lateinit var pageAdapter: PageAdapterScan
    private var nfcAdapter: NfcAdapter? =null
    private lateinit var floating: CustomFloatingActionsMenu

    /**
     * initNfcReader enables foreground dispatch only when this is onResume, so a call to
     * enableScanFunc before onResume ends with ActivityNotReady and shows no popup.
     */
    private var currentState = State.stated
    private var pendingIntent: PendingIntent? = null
    /**
     * Collects the printing characters of one key-entered code; dispatchKeyEvent empties it on
     * Enter.
     */
    private val text = StringBuilder()
    /**
     * Result of the latest initNfcReader run; processNfcStatus turns it into a popup only while
     * the NFC tab is visible.
     */
    private var nfcStatus = NfcStates.NoStatusSet

   override fun onCreate(savedInstanceState: Bundle?) {
       super.onCreate(savedInstanceState)
       currentState = State.onCreate
       setContentView(layout.activity_scan)
       setSupportActionBar(findViewById(id.toolbar))

       floating = findViewById(id.FloatingActionBarMenu)
       // The first lambda turns scanning off and the second turns it back on for whichever tab is
       // selected.
       floating.initActionMenu(this, { this.disableScanFunc() }, { this.enableScanFunc() })

       pageAdapter = PageAdapterScan(this, supportFragmentManager)
       viewPager = findViewById(id.rfidInfoPager)
       viewPager.adapter = pageAdapter
       val tabs = findViewById<TabLayout>(de.fenvora.conexoapplite.braneto.R.id.rfid_info_tab_layout)
       tabs.setupWithViewPager(viewPager)
       // Each new selection calls enableScanFunc again, so the flags follow the tab that is now
       // visible.
       tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
           override fun onTabSelected(tab: TabLayout.Tab) {
               enableScanFunc()
           }

           override fun onTabReselected(tab: TabLayout.Tab) {  }
           override fun onTabUnselected(tab: TabLayout.Tab) {  }
       })
       // Restores the tab stored in actualTabIndex, falling back to the first page.
       jumpToTabItem()
   }

    override fun onResume() {
        super.onResume()
        // Set before enableScanFunc so that initNfcReader passes its lifecycle check and enables
        // foreground dispatch.
        currentState = State.onResume
        enableScanFunc()
    }

    override fun onPause() {
        currentState = State.onPause
        // Foreground dispatch has to be disabled before the activity leaves the foreground, so it
        // comes before super.onPause.
        nfcAdapter?.disableForegroundDispatch(this)
        super.onPause()
    }

    /**
     * Each call runs initNfcReader again, so nfcStatus is current, then sets the flags for the
     * visible tab. Example: on the NFC tab while a tag lookup is running, newIntentCalled is true,
     * so enableNfcReader stays false and a second tag is ignored.
     */
    private fun enableScanFunc(){
        initNfcReader()
        var actualFragment = getActualFragment()

        if(actualFragment is TabFragmentQR){
            actualFragment.enableQrCode()
            enableKeyListener = false
            enableNfcReader = false
        }

        if(actualFragment is TabFragmentRfid){
            enableKeyListener = true
            enableNfcReader = false
        }

        if((actualFragment is TabFragmentNfc)){
            enableKeyListener = false
            if(!newIntentCalled) enableNfcReader = true
            // A status such as ReaderNotEnabled shows a popup whose callback opens the NFC gate
            // again.
            processNfcStatus(nfcStatus)
        }
    }

    /**
     * The QR branch leaves enableKeyListener as it is; enableScanFunc already sets it to false for
     * that tab.
     */
    private fun disableScanFunc(){
        var actualFragment = getActualFragment()
        if(actualFragment is TabFragmentQR){
            actualFragment.disableQrCode()
            enableNfcReader = false
        }
        if(actualFragment is TabFragmentRfid){
            enableKeyListener = false
            enableNfcReader = false
        }
        if((actualFragment is TabFragmentNfc)){
            enableKeyListener = false
            enableNfcReader = false
        }
    }

    private fun getActualFragment(): Fragment? {
        val tabs = findViewById<TabLayout>(R.id.rfid_info_tab_layout)
        // TabLayout reports -1 when no tab is selected, and that value is passed to getItem
        // unchanged.
        val selectedIndex = tabs.selectedTabPosition
        return pageAdapter.getItem(selectedIndex)
    }

    private fun jumpToTabItem() {
        if (viewPager.adapter == null) return
        // Out-of-range indexes fall back to page 0; for example, actualTabIndex 5 with three pages
        // shows the first page.
        if (actualTabIndex >= 0 && actualTabIndex < viewPager.adapter!!.count) viewPager.currentItem = actualTabIndex
        else viewPager.currentItem = 0
    }

    //<editor-fold desc="HardwareKeyInput">
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Back is always passed to super, so navigation works even while the key listener is off.
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            return super.dispatchKeyEvent(event)
        }
        // Returning false without calling super means that, while the listener is off, no other
        // key reaches the views.
        if (!enableKeyListener) return false
        if (event.action != KeyEvent.ACTION_DOWN) return false
        if (event.keyCode == KeyEvent.KEYCODE_ENTER) {
            // Closing the listener drops any keystrokes that arrive during the request, until the
            // handler's callback sets it to true again.
            enableKeyListener = false
            val inputText = text.toString()
            // The buffer is emptied before the request starts, so the next code begins with no
            // leftover characters.
            text.clear()
            val handler = DataRequestHandler(RfidHandler, inputText, this, { enableKeyListener = true })
            handler.execute()
            return true
        }
        if (event.isPrintingKey) {
            // unicodeChar takes the event's meta state into account, so Shift plus a adds 'A'.
            val character = event.unicodeChar.toChar()
            text.append(character)
            return true
        }
        // Only left Shift is reported as handled, which keeps it from reaching the views; any
        // other non-printing key returns false.
        return event.keyCode == KeyEvent.KEYCODE_SHIFT_LEFT
    }
    //</editor-fold>

    //<editor-fold desc="Nfc Reader">
    private fun initNfcReader() {
        // Any Throwable during setup is logged, reported through FirebaseController and stored as
        // InitReaderUnknownError.
        try {
            // The order of the checks decides which status is stored; for example, a disabled NFC
            // tab wins over a device that has no reader.
            if (!useNfcTab) {
                nfcStatus = NfcStates.NfcTabNotEnabled
                return
            }
            // An exception from getDefaultAdapter is handled the same way as a device with no
            // adapter.
            nfcAdapter = try {
                NfcAdapter.getDefaultAdapter(this)
            } catch (e: Exception) {
                null
            }
            if (nfcAdapter == null) {
                nfcStatus = NfcStates.NoReaderAvailable
                return
            }
            if (!nfcAdapter!!.isEnabled) {
                nfcStatus = NfcStates.ReaderNotEnabled
                return
            }
            if (currentState != State.onResume) {
                nfcStatus = NfcStates.ActivityNotReady
                return
            }
            // The intent targets this activity with SINGLE_TOP, so a scanned tag reaches the
            // running instance through onNewIntent.
            pendingIntent = PendingIntent.getActivity(
                this, 0, Intent(
                    this,
                    javaClass
                ).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0
            )
            // Passing null for both the filters and the tech lists acts as a wildcard for every
            // tag.
            nfcAdapter?.enableForegroundDispatch(this, pendingIntent, null, null)
            nfcStatus = NfcStates.ReaderReady
        }catch (e: Throwable){
            logText("ScanNfc", "Error init NFC")
            e.printStackTrace()
            FirebaseController.sendCrashlyticsException(e)
            nfcStatus = NfcStates.InitReaderUnknownError
        }
    }

    override fun onNewIntent(intent: Intent) {
        processIntent(intent)
    }

    private fun processIntent(intent: Intent) {
        logText("ScanNfc", "NFC-Tag scanned")
        // Tags that arrive while the gate is closed are only logged and then dropped.
        if((enableNfcReader)&&(useNfcTab)){
            // Both flags are set before the result is handled, so a second tag, or an
            // enableScanFunc call, cannot start another scan until a callback resets them.
            newIntentCalled = true
            enableNfcReader = false
            val scanResult = when (intent.action) {
                NfcAdapter.ACTION_NDEF_DISCOVERED -> {
                    val uriText = intent.data?.toString()
                    // A null or empty data URI counts as EmptyUrlScanned and never reaches
                    // loadNfcTag.
                    if (uriText.isNullOrEmpty()) ScannedNfcResult.EmptyUrlScanned
                    else ScannedNfcResult.NfcTagScanned(uriText)
                }
                NfcAdapter.ACTION_TAG_DISCOVERED -> {
                    // A tag reported without an NDEF match is handled as uninitialized.
                    ScannedNfcResult.UninitializedTagScanned
                }
                else -> {
                    logText("ScanNfc", "No Action found for ${intent.action}")
                    ScannedNfcResult.UnknownError
                }
            }
            processNfcScanData(scanResult)
        }
    }

    private fun processNfcStatus(status: NfcStates){
        // Only three statuses show a popup; ReaderReady, NoStatusSet, NfcTabNotEnabled and
        // ActivityNotReady stay silent.
        when (status) {
            NfcStates.NoReaderAvailable -> {
                showInfoNoNfcReaderFound()
            }
            NfcStates.ReaderNotEnabled -> {
                showInfoNfcReaderNotEnabled()
            }
            NfcStates.InitReaderUnknownError -> {
                showInfoUnknownErrorInitReader()
            }
            NfcStates.NfcTabNotEnabled -> {
            }
            NfcStates.ActivityNotReady -> {
            }
            else -> {}/*NotUsed*/
        }
    }


    private fun processNfcScanData(data: ScannedNfcResult) {
        // Each error case shows a popup that opens the gate again; only NfcTagScanned starts a
        // lookup.
        when (data) {
            ScannedNfcResult.EmptyUrlScanned -> {
                showInfoScanNfcEmptyUrl()
            }
            ScannedNfcResult.UninitializedTagScanned -> {
                showInfoScanNfcUninitializedTagScanned()
            }
            ScannedNfcResult.UnknownError -> {
                showInfoScanNfcUnknownError()
            }
            is ScannedNfcResult.NfcTagScanned -> {
                loadNfcTag(data.text)
            }
        }
    }

    //<editor-fold desc="show Nfc Info popups">
    private fun showInfoUnknownErrorInitReader() {
        showPopupAndActivateNfcReader(R.string.Scan_Nfc_ErrorTitle_UnknownErrorInitNfcReader, R.string.Scan_Nfc_ErrorText_UnknownErrorInitNfcReader)
    }

    private fun showInfoNoNfcReaderFound() {
        showPopupAndActivateNfcReader(R.string.Scan_Nfc_ErrorTitle_NoNfcReaderFound, R.string.Scan_Nfc_ErrorText_NoNfcReaderFound)
    }

    private fun showInfoNfcReaderNotEnabled() {
        showPopupAndActivateNfcReader(R.string.Scan_Nfc_ErrorTitle_NfcReaderNotEnabled, R.string.Scan_Nfc_ErrorText_NfcReaderNotEnabled)
    }

    private fun showInfoScanNfcUnknownError(){
        showPopupAndActivateNfcReader(R.string.Scan_Nfc_ErrorTitle_UnknownScanError, R.string.Scan_Nfc_ErrorText_UnknownScanError)
    }

    private fun showInfoScanNfcUninitializedTagScanned(){
        showPopupAndActivateNfcReader(R.string.Scan_Nfc_ErrorTitle_UninitializedTagScanned, R.string.Scan_Nfc_ErrorText_UninitializedTagScanned)
    }

    private fun showInfoScanNfcEmptyUrl(){
        showPopupAndActivateNfcReader(R.string.Scan_Nfc_ErrorTitle_EmptyUrlFound, R.string.Scan_Nfc_ErrorText_EmptyUrlFound)
    }
    //</editor-fold>

    private fun getResourceText(text: Int):String = getString(text)

    private fun showPopupAndActivateNfcReader(title: Int, text: Int){
        val titleText = getResourceText(title)
        val textText = getResourceText(text)
        // Titles are resolved first, then the popup is shown on the main dispatcher; the lambda
        // passed to showPopup opens the NFC gate and clears newIntentCalled.
        GlobalScope.launch(Dispatchers.Main) {
            PopupUtils.showPopup(this@ScanActivity, titleText, textText, true) {
                enableNfcReader = true
                newIntentCalled = false
            }
        }
    }

    private fun loadNfcTag(nfcTag: String){
        // The callback always reopens the reader gate and clears the pending-scan mark, also after
        // a failed lookup, so later tab switches and menu collapses reopen the gate again.
        val handler = DataRequestHandler(UrlCodeHandler, nfcTag, this, { newIntentCalled = false; enableNfcReader = true;})
        handler.execute()
    }
    //</editor-fold>

    /**
     * describes the state of the activity lifecycle
     */
    private enum class State{
        /**
         * stated is the value before onCreate has run.
         */
        stated, onCreate, onResume, onPause
    }

    /**
     * describes the current state of the nfc reader. used for deciding failure handling.
     */
    enum class NfcStates {
        /**
         * Set by initNfcReader; ReaderReady is stored only after foreground dispatch has been
         * enabled, and NoStatusSet is the starting value.
         */
        InitReaderUnknownError,
        NfcTabNotEnabled,
        NoStatusSet,
        NoReaderAvailable,
        ReaderNotEnabled,
        ActivityNotReady,
        ReaderReady
    }

    /**
     * Because the class is sealed, the when in processNfcScanData must cover all four results.
     */
    sealed class ScannedNfcResult {
        object UnknownError : ScannedNfcResult()
        object UninitializedTagScanned: ScannedNfcResult()
        object EmptyUrlScanned : ScannedNfcResult()
        data class NfcTagScanned(val text: String) : ScannedNfcResult()
    }
}
