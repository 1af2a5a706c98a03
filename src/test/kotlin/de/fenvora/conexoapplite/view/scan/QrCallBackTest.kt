/*
 * Robolectric tests for how the QR tab of ScanActivity handles decoded text. They bypass the
 * camera and hand the text straight to the tab's private QrCallBack, found by reflection. start
 * logs in with a given portal version, resets the fake portal, switches it to V1 behaviour when
 * asked and builds the scan screen. sign encrypts a code's data with one of the fake portal's
 * manufacturer keys, so tests can produce valid codes, changed codes and codes signed with an
 * older key. Each test checks the tid in the started ComponentInfoActivity intent or the title of
 * the error dialog.
 */
package de.fenvora.conexoapplite.view.scan

import android.Manifest
import android.view.View
import android.widget.TextView
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.journeyapps.barcodescanner.BarcodeResult
import de.fenvora.conexoapplite.R
import de.fenvora.conexoapplite.controller.connection.model.PortalVersion
import de.fenvora.conexoapplite.controller.handler.InfoState
import de.fenvora.conexoapplite.loginAsDemo
import de.fenvora.conexoapplite.model.component.Component
import de.fenvora.conexoapplite.portal
import de.fenvora.conexoapplite.view.componentInfo.ComponentInfoActivity
import de.fenvora.conexoapplite.startedFrom
import de.fenvora.conexoapplite.title
import de.fenvora.conexoapplite.waitForDialog
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

@RunWith(RobolectricTestRunner::class)
class QrCallBackTest {

    private lateinit var activity: ScanActivity

    @Before
    fun setUp() {
        // Tab index 0 is the QR tab. These are static fields on ScanActivity and keep values from
        // earlier tests, so they are reset here.
        ScanActivity.actualTabIndex = 0
        ScanActivity.newIntentCalled = false
        // Camera permission is granted up front so the QR tab can set up without a permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
    }

    private fun start(version: PortalVersion) {
        loginAsDemo(version)
        portal.reset()
        // Only V1 needs a switch; otherwise the fake portal keeps the behaviour that reset()
        // leaves it in.
        if (version == PortalVersion.PORTAL_V1) portal.usePortalV1()
        activity = Robolectric.buildActivity(ScanActivity::class.java).setup().get()
    }

    /** Hands a decoded text to the QR tab's callback, where the camera view does. */
    private fun scan(text: String) {
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<TabFragmentQR>().first()
        // Reading the private field this way fails with NoSuchFieldException if the field is
        // renamed.
        val callback = TabFragmentQR::class.java.getDeclaredField("qrCallback").apply { isAccessible = true }.get(fragment) as QrCallBack
        // The raw result carries no bytes, result points or source image, only the text and the QR
        // format.
        callback.barcodeResult(BarcodeResult(Result(text, null, null, BarcodeFormat.QR_CODE), null))
    }

    private fun openedTid(): String? {
        val next = startedFrom(activity, ComponentInfoActivity::class.java)
        return (next.getSerializableExtra("component") as Component).tid
    }

    /** Base64(AES/CBC/PKCS5(data)) with the manufacturer's key number [key], as the app computes it. */
    private fun sign(data: String, key: Int, manufacturer: String = "FNVTEC2020"): String {
        // Index 0 is used for a currently valid code and index 1 for the older key in the
        // expired-warning test.
        val k = portal.manufacturerKeys(manufacturer)[key]
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(Base64.getDecoder().decode(k.aesKey), "AES"),
            IvParameterSpec(Base64.getDecoder().decode(k.aesIV)))
        return Base64.getEncoder().encodeToString(cipher.doFinal(data.toByteArray()))
    }

    @Test
    fun digitalLinkOnV2OpensComponent() {
        start(PortalVersion.PORTAL_V2)
        scan("https://id.fenvora.de/01/04012345000017/21/BSK200-000981")
        assertEquals("E2801160600002085C5B7A01", openedTid())
    }

    @Test
    fun signedCodeOnV1OpensComponentAndChangedSignatureIsRefused() {
        start(PortalVersion.PORTAL_V1)
        // The data ends with ";", so appending "k=" and the signature completes the query string.
        val data = "v=0;e=4;i=FT2020-000042;m=FNVTEC2020;"
        val signature = sign(data, key = 0)
        scan("https://c.fenvora.de/?${data}k=$signature")
        assertEquals("E2801160600002085C5B7A03", openedTid())

        // Replaces the first Base64 character with one that is guaranteed to differ: "A" becomes
        // "B", anything else becomes "A". The code must then fail validation and show the URL
        // validation error.
        val changed = (if (signature[0] == 'A') "B" else "A") + signature.substring(1)
        scan("https://c.fenvora.de/?${data}k=$changed")
        val dialog = waitForDialog()
        assertEquals(activity.getString(R.string.Portal_Scan_Error_Message_Title_Url_Validation_Error), dialog.title())
    }

    @Test
    fun textWithoutQueryOnV1IsNotAConexoCode() {
        start(PortalVersion.PORTAL_V1)
        // Text with no query part is not treated as a code. It gets the format-error title, and
        // the raw text is shown back in the dialog.
        scan("WIFI:S:guest;T:WPA;P:secret;;")
        val dialog = waitForDialog()
        assertEquals(activity.getString(R.string.Portal_Scan_Error_Message_Title_Url_Format_Error), dialog.title())
        val shown = ArrayList<View>()
        // The dialog's text view is found by its "PopupLinkText" content description, and exactly
        // one such view must exist.
        dialog.window!!.decorView.findViewsWithText(shown, "PopupLinkText", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
        assertEquals("WIFI:S:guest;T:WPA;P:secret;;", (shown.single() as TextView).text.toString())
    }

    @Test
    fun codeSignedWithAnOldKeyOpensComponentWithExpiredWarning() {
        start(PortalVersion.PORTAL_V1)
        val data = "v=0;e=4;i=FT2020-000042;m=FNVTEC2020;"
        scan("https://c.fenvora.de/?${data}k=${sign(data, key = 1)}")
        val next = startedFrom(activity, ComponentInfoActivity::class.java)
        // A code signed with key 1 still opens the component, but the handover state carries a
        // validation warning. Building ComponentInfoActivity from that intent must then show the
        // expired-certificate dialog.
        assertEquals(InfoState.DATA_AVAILABLE_WITH_VALIDATION_WARNING, next.getSerializableExtra("state"))
        val info = Robolectric.buildActivity(ComponentInfoActivity::class.java, next).setup().get()
        assertEquals(info.getString(R.string.Portal_Scan_Error_Message_Title_Expired_Certificate), waitForDialog().title())
    }
}
