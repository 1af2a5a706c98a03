/*
 * Checks how UrlCodeHandler.handleScanData reads code texts. With a V1 portal, the text is split
 * into version, entity, id and manufacturer fields and validated. With a V2 portal, the whole text
 * is sent to the portal as a digital link. setUp logs in declaring V1 and switches the portal
 * replacement to V1 behaviour after its reset. sign builds real signatures from the portal's own
 * keys, so the tests can create codes that the handler must accept, flag or reject.
 */
package de.fenvora.conexoapplite.controller.handler

import de.fenvora.conexoapplite.controller.connection.model.PortalVersion
import de.fenvora.conexoapplite.loginAsDemo
import de.fenvora.conexoapplite.model.component.Component
import de.fenvora.conexoapplite.model.location.TaggedLocation
import de.fenvora.conexoapplite.portal
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/** How a QR / NFC text is read on a V1 portal (QrAnalyzer) and a V2 portal (digital link). */
@RunWith(RobolectricTestRunner::class)
class UrlCodeHandlerTest {

    private val c1 = "E2801160600002085C5B7A01"
    private val c3 = "E2801160600002085C5B7A03"
    private val tl1 = "E2801170200001A4C3D5E601"

    @Before
    fun setUp() {
        loginAsDemo(PortalVersion.PORTAL_V1)
        portal.reset()
        portal.usePortalV1()
    }

    private fun sign(data: String, key: Int): String {
        // The index chooses one of the keys the portal holds for this manufacturer, so different
        // indexes can produce different validation results.
        val k = portal.manufacturerKeys("FNVTEC2020")[key]
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        // Key and IV are stored Base64-encoded and decoded to raw bytes here, and the result is
        // Base64-encoded again.
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(Base64.getDecoder().decode(k.aesKey), "AES"),
            IvParameterSpec(Base64.getDecoder().decode(k.aesIV)))
        return Base64.getEncoder().encodeToString(cipher.doFinal(data.toByteArray()))
    }

    /**
     * DATA_AVAILABLE is the default expected state, and the scanned text is the assertion message.
     */
    private fun found(text: String, state: InfoState = InfoState.DATA_AVAILABLE): String {
        val info = UrlCodeHandler.handleScanData(text)
        assertEquals(text, state, info.infoState)
        return when (val content = info.content) {
            is Component -> "component " + content.tid
            is TaggedLocation -> "location " + content.tid
            else -> "nothing"
        }
    }

    private fun state(text: String) = UrlCodeHandler.handleScanData(text).infoState

    @Test
    fun oldCodesOfTheManufacturerDegemu() {
        // e=0 is expected to give a component, while e=1 and e=2 both give a tagged location.
        assertEquals("component $c1", found("https://c.fenvora.de/?v=0;e=0;i=$c1;m=DEGEMU2015"))
        assertEquals("location $tl1", found("https://c.fenvora.de/?v=0;e=1;i=$tl1;m=DEGEMU2015"))
        assertEquals("location $tl1", found("https://c.fenvora.de/?v=0;e=2;i=$tl1;m=DEGEMU2015"))
        // The same old-format fields with another manufacturer fail validation.
        assertEquals(InfoState.URL_VALIDATION_ERROR, state("https://c.fenvora.de/?v=0;e=0;i=$c1;m=FNVTEC2020"))
        // A missing i field and an unknown version are format errors, not validation errors.
        assertEquals(InfoState.URL_FORMAT_ERROR, state("https://c.fenvora.de/?v=0;e=0;m=DEGEMU2015"))
        assertEquals(InfoState.URL_FORMAT_ERROR, state("https://c.fenvora.de/?v=9;e=0;i=$c1;m=DEGEMU2015"))
    }

    @Test
    fun v1CodesCarryFiveCharactersOfTheSignature() {
        val body = "v1;FNVTEC2020#5#1234"
        // Key 0 yields plain data, while key 1 is still accepted but marked with the validation
        // warning state.
        for ((key, state) in listOf(0 to InfoState.DATA_AVAILABLE, 1 to InfoState.DATA_AVAILABLE_WITH_VALIDATION_WARNING)) {
            val s = sign(body, key)
            // The 20-byte body pads to 32 bytes under PKCS5, which is 44 Base64 characters, so
            // index 39 is always present.
            assertEquals("component $c3", found("https://c.fenvora.de/?$body#" + listOf(23, 31, 32, 35, 39).map { s[it] }.joinToString(""), state))
        }
        // Five characters that do not match the signature fail validation.
        assertEquals(InfoState.URL_VALIDATION_ERROR, state("https://c.fenvora.de/?$body#AAAAA"))
        // Four characters fail as a format error, so the length is checked before the signature.
        assertEquals(InfoState.URL_FORMAT_ERROR, state("https://c.fenvora.de/?$body#AAAA"))
    }

    @Test
    fun v2PortalLooksUpTheWholeTextAsDigitalLink() {
        // Logging in again as V2 replaces the portal version that setUp stored.
        loginAsDemo(PortalVersion.PORTAL_V2)
        // The trailing query parameters must not stop the match on c3.
        assertEquals("component $c3", found("https://id.fenvora.de/01/04098765000024/21/RM3-1234?17=291231&10=CH42"))
        val info = UrlCodeHandler.handleScanData("https://id.fenvora.de/01/04098765000024/21/RM3-9999")
        assertEquals(InfoState.NO_DATA, info.infoState)
        // For an unknown digital link, conexoID holds the whole scanned text.
        assertEquals("https://id.fenvora.de/01/04098765000024/21/RM3-9999", info.conexoID)
    }
}
