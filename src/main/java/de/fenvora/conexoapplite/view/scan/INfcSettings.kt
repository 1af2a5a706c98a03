/*
 * Declares the single flag that decides whether NFC scanning is offered.
 */
package de.fenvora.conexoapplite.view.scan

interface INfcSettings {
    val useNfcScan : Boolean
}
