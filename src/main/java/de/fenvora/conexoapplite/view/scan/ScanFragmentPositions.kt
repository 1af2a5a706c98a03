/*
 * Gives QR, RFID and NFC scan entries the integer values 0 to 2.
 */
package de.fenvora.conexoapplite.view.scan

enum class ScanFragmentPositions(val value: Int) {
    QR(0), RFID(1), NFC(2)
}
