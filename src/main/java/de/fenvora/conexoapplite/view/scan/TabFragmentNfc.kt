package de.fenvora.conexoapplite.view.scan

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import de.fenvora.conexoapplite.R

/**
 * NFC tab: tells the user to hold a tag to the device; ScanActivity receives it by foreground dispatch.
 */
class TabFragmentNfc : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false: the fragment manager adds the view to the container itself.
        return inflater.inflate(R.layout.scan_tab_fragment_nfc, container, false)
    }
}
