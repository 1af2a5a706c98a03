/*
 * Hosts a continuous QR-only camera scanner with a torch button and a zoom bar. onActivityCreated
 * builds a QrCallBack wired to this fragment's enable and disable methods. It then sets up the
 * reader, torch and zoom in that order, since the later two use barcodeView. onResume marks the
 * fragment foreground, asks for camera permission and resumes decoding, and onPause clears the
 * flag and pauses. isForeground gates every resume, including those QrCallBack triggers later.
 */
package de.fenvora.conexoapplite.view.scan

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.hardware.Camera
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar

import androidx.annotation.ColorRes
import androidx.annotation.UiThread
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.journeyapps.barcodescanner.DefaultDecoderFactory
import com.journeyapps.barcodescanner.camera.CameraParametersCallback

import de.fenvora.conexoapplite.App
import de.fenvora.conexoapplite.view.util.VerticalSeekBar

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class TabFragmentQR: Fragment() {
    private lateinit var barcodeView: DecoratedBarcodeView // qrCodeReader
    private lateinit var qrCallback: QrCallBack            // qrCodeCallback
    private lateinit var lightBtn: FloatingActionButton    // flashLight
    private lateinit var zoom: SeekBar                     // cameraZoom

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        return inflater.inflate(de.fenvora.conexoapplite.R.layout.scan_tab_fragment_qr, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // activity!! throws if the fragment is detached. The lambdas route QrCallBack's pause and
        // resume through this fragment, so the foreground check in enableQrCode applies to them
        // too.
        qrCallback = QrCallBack(activity!!, { enableQrCode() }, { disableQrCode() })
        initializeQrCodeReader()
        initializeFlashLight()
        initializeZoom()
    }

    private fun initializeQrCodeReader() {
        // barcodeView must be assigned here before initializeFlashLight and initializeZoom use it.
        barcodeView = requireView().findViewById(de.fenvora.conexoapplite.R.id.barcode_view)
        val barcodeFormats = listOf(BarcodeFormat.QR_CODE)
        // Only QR codes are decoded, with null hints and character set. The last argument is the
        // library's scan type.
        barcodeView.barcodeView?.decoderFactory = DefaultDecoderFactory(barcodeFormats, null, null, 2)
        // Continuous decoding keeps reporting codes until paused, which is why QrCallBack pauses
        // the reader itself.
        barcodeView.decodeContinuous(qrCallback)
    }

    private fun initializeFlashLight() {

        // The listener only recolours the button, so the icon follows the torch's actual state.
        barcodeView.setTorchListener(object : DecoratedBarcodeView.TorchListener {
            override fun onTorchOn() {
                setLightBtnState(true)
            }

            override fun onTorchOff() {
                setLightBtnState(false)
            }
        })

        lightBtn = view!!.findViewById(de.fenvora.conexoapplite.R.id.LightSwitch)

        // Without a flash the button is hidden and gets no click listener, so toggleLight is never
        // reached.
        if (App.applicationContext().packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            // A new reader starts with the torch off, whatever an earlier fragment left the flag at.
            lightON = false
            setLightBtnState(false)
            lightBtn.setOnClickListener{toggleLight()}
        } else {
            lightBtn.hide()
        }
    }
    private fun initializeZoom() {
        zoom = view!!.findViewById<VerticalSeekBar>(de.fenvora.conexoapplite.R.id.CameraZoom)

        zoom.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            override fun onProgressChanged(seekbar: SeekBar?, progressValue: Int, fromUser: Boolean) {
                // Limit value manually to 0-100
                var p = progressValue
                if (p < 0) p = 0
                if (p > 100) p = 100

                // The library hands over the current camera parameters and applies the ones
                // returned.
                barcodeView.changeCameraParameters(object : CameraParametersCallback {
                        override fun changeCameraParameters(parameters: Camera.Parameters): Camera.Parameters {
                        val maxZoom = parameters.maxZoom
                        // Multiplying before dividing keeps integer precision, since p / 100 alone
                        // is 0 for any p below 100. For example, progress 50 with maxZoom 30 gives
                        // 1500 / 100 = 15. When QrCallBack sets progress to 0, this zooms fully
                        // out.
                        parameters.zoom = p * maxZoom / 100
                        return parameters
                    }
                })
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
    }

    private fun toggleLight() {
        // lightON lives in the companion object; initializeFlashLight resets it for each new
        // fragment, while the torch listener updates only the icon.
        lightON = !lightON
        if (lightON) {
            barcodeView.setTorchOn()
        } else {
            barcodeView.setTorchOff()
        }
    }

    private fun receiveCameraPermission() {
        // ask permissions
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Asks only when the permission is not granted yet. 2 is the request code returned to
            // the activity's permission result callback.
            ActivityCompat.requestPermissions(requireActivity(), arrayOf(Manifest.permission.CAMERA), 2)
        }
    }
    override fun onResume() {
        super.onResume()
        // Set before enableQrCode, which does nothing while the flag is false.
        isForeground = true

        receiveCameraPermission()
        enableQrCode()
    }

    override fun onPause() {
        // Cleared first, so a resume already queued on the main thread returns without restarting
        // the camera.
        isForeground = false
        disableQrCode()
        super.onPause()
    }


    /**
     * Read by enableQrCode both before posting and again inside the posted block.
     */
    private var isForeground = false
    fun disableQrCode() {
        // Blocks the calling thread until the camera has closed.
        barcodeView.pauseAndWait()
    }
    
    @UiThread
    fun enableQrCode() {
        if (isForeground) {
            // The resume runs on a later main-thread turn, not immediately.
            GlobalScope.launch(Dispatchers.Main) {
                // Checked again, since onPause may have run before this block.
                if (!isForeground) return@launch
                barcodeView.resume()
                barcodeView.decodeContinuous(qrCallback)
            }
        }
    }


    private fun setLightBtnState(activated: Boolean) {
        // A fresh drawable is loaded on each call and tinted yellow when the torch is on, white
        // when it is off.
        val drawable = this.resources.getDrawable(de.fenvora.conexoapplite.R.drawable.ic_wb_incandescent_black_24dp, this.context?.getTheme())
        if(activated) {
            lightBtn.setImageDrawable(setTintColorDrawable(drawable, de.fenvora.conexoapplite.R.color.yellow))
        } else {
            lightBtn.setImageDrawable(setTintColorDrawable(drawable, de.fenvora.conexoapplite.R.color.white))
        }
    }

    private fun setTintColorDrawable(drawable: Drawable, @ColorRes colorResourceID: Int): Drawable {
        // Wrapping makes the drawable tintable through DrawableCompat. context!! throws if the
        // fragment is detached.
        val wrappedDrawable = DrawableCompat.wrap(drawable)
        DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(context!!, colorResourceID))
        return wrappedDrawable
    }


    companion object {
        // QR Reader lightState
        private var lightON = false
    }
}
