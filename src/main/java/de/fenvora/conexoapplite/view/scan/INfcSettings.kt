package de.fenvora.conexoapplite.view.scan

interface INfcSettings {
    fun getUseNfcScan() : Boolean
}
