/*
 * Supplies the scan screen's tab fragments and titles to a pager. QR and RFID tabs are always
 * present, and an NFC tab is added when NfcSettings.useNfcScan is true. Fragments the
 * FragmentManager already holds are reused, so the exposed fields point at the instances actually
 * shown.
 */
package de.fenvora.conexoapplite.view.scan

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import de.fenvora.conexoapplite.R
import de.fenvora.conexoapplite.customization.NfcSettings
import de.fenvora.conexoapplite.view.util.LogFunction

class PageAdapterScan(val context: Context, fm: FragmentManager) : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    /**
     * Read once at construction; a later change in NfcSettings is not seen until a new adapter is
     * created.
     */
    private val useNfcTab : Boolean = NfcSettings.useNfcScan
    /**
     * Reusing a fragment the manager already restored avoids a second, detached instance.
     */
    val tabFragmentQr : TabFragmentQR = fm.fragments.mapNotNull { it as? TabFragmentQR }.firstOrNull() ?: TabFragmentQR()
    val tabFragmentRfid : TabFragmentRfid = fm.fragments.mapNotNull { it as? TabFragmentRfid }.firstOrNull() ?: TabFragmentRfid()
    val tabFragmentNfc: TabFragmentNfc = fm.fragments.mapNotNull { it as? TabFragmentNfc }.firstOrNull() ?: TabFragmentNfc()

    override fun getItem(position: Int): Fragment {
        return when(position) {
            ScanFragmentPositions.RFID.value -> tabFragmentRfid
            // With NFC disabled this position falls back to the QR fragment and logs it instead of
            // failing.
            ScanFragmentPositions.NFC.value -> if(useNfcTab) tabFragmentNfc else {
                LogFunction.logText("PageAdapterScan", "Nfc is not enabled")
                tabFragmentQr
            }
            else -> tabFragmentQr //Default fragment for all views
        }
    }

    override fun getPageTitle(position: Int): CharSequence {
        return when(position) {
            ScanFragmentPositions.QR.value -> context.getString(R.string.Scan_TabBar_Text_Qr)
            ScanFragmentPositions.RFID.value -> context.getString(R.string.Scan_TabBar_Text_Rfid)
            // An empty title is returned rather than throwing for a disabled or unknown tab.
            ScanFragmentPositions.NFC.value -> if(useNfcTab) context.getString(R.string.Scan_TabBar_Text_Nfc) else {
                LogFunction.logText("PageAdapterScan", "Nfc is not enabled")
                ""
            }
            else -> {
                LogFunction.logText("PageAdapterScan", "No Tab Title found for position $position")
                ""
            }
        }
    }

    /**
     * With NFC disabled the pager only asks for two pages, positions 0 and 1.
     */
    override fun getCount(): Int {
        return if(useNfcTab)
            3
        else
            2
    }
}
