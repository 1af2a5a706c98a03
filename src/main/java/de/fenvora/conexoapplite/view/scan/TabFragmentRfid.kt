package de.fenvora.conexoapplite.view.scan

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import de.fenvora.conexoapplite.R

/**
 * RFID tab: tells the user to scan with the reader; ScanActivity reads the tag as key input.
 */
class TabFragmentRfid : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // False keeps the inflated view detached; the fragment manager adds it to the container.
        return inflater.inflate(R.layout.scan_tab_fragment_rfid, container, false)
    }
}
