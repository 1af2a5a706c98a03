/*
 * Receives decoded barcodes, pauses scanning through the optional disable function and hands the
 * text to a DataRequestHandler with UrlCodeHandler. Its completion callback resets the activity's
 * CameraZoom bar to 0 and resumes scanning only when the callback's flag is false.
 */
package de.fenvora.conexoapplite.view.scan

import android.app.Activity
import android.widget.SeekBar

import com.google.zxing.ResultPoint
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult

import de.fenvora.conexoapplite.controller.handler.UrlCodeHandler
import de.fenvora.conexoapplite.braneto.R

class QrCallBack(val context: Activity, private val functionEnableQRReader: (()->Unit)? = null, private val functionDisableQRReader: (()->Unit)? = null)  : BarcodeCallback {


    override fun possibleResultPoints(resultPoints: List<ResultPoint>) {}

    override fun barcodeResult(result: BarcodeResult) {
        if (result.text == null) {
            return
        }

        // Pausing first stops the continuous decoder from reporting further codes while the
        // request runs.
        disableQrCode()

        DataRequestHandler(UrlCodeHandler, result.text, context) {
            context.findViewById<SeekBar>(R.id.CameraZoom).progress = 0
            if (!it)
                enableQrCode()
        }.execute()
    }

    private fun disableQrCode() {
        functionDisableQRReader?.invoke()
    }

    private fun enableQrCode() {
        functionEnableQRReader?.invoke()
    }
}
