package de.fenvora.conexoapplite.customization

import de.fenvora.conexoapplite.view.scan.INfcSettings

/**
 * NFC settings of this build: the NFC tab and its menu entry are shown.
 */
object NfcSettings : INfcSettings {
    /**
     * False would hide the NFC tab and its menu entry.
     */
    override val useNfcScan: Boolean = true
}
