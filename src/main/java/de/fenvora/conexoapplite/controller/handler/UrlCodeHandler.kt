/*
 * Turns scanned URL or QR text into a filled UI_Info, choosing a request path by the
 * administration's portal version. handleScanData rejects empty text, sends the text to the V1 or
 * V2 path, and maps each caught exception to an InfoState after reporting it to Crashlytics. The
 * V1 path finds an interpreter for the text, checks the authentication token, then requests data
 * and references. The V2 path passes the raw text to a digital-link component handler. Both paths
 * write into the same UI_Info, so errors caught as Exception end up in its state instead of
 * propagating.
 */
package de.fenvora.conexoapplite.controller.handler

import de.fenvora.conexoapplite.App
import de.fenvora.conexoapplite.IApp
import de.fenvora.conexoapplite.controller.admin.Administration
import de.fenvora.conexoapplite.controller.connection.HttpsConnection
import de.fenvora.conexoapplite.controller.connection.IHttpsConnection
import de.fenvora.conexoapplite.controller.connection.model.PortalVersion
import de.fenvora.conexoapplite.controller.handler.component.ComponentHandlerDigitalLink
import de.fenvora.conexoapplite.controller.util.FirebaseController
import de.fenvora.conexoapplite.controller.util.qr.QrAnalyzer
import de.fenvora.conexoapplite.model.exception.QrCodeFormatError
import de.fenvora.conexoapplite.model.exception.QrCodeValidationError
import de.fenvora.conexoapplite.model.exception.SyncException

import java.io.UnsupportedEncodingException

object UrlCodeHandler : DataRequestHandler() {

    @Throws(QrCodeFormatError::class, QrCodeValidationError::class, Exception::class)
    override fun handleScanData(text: String): UI_Info {
        val uiInfo = UI_Info()

        // Empty input returns early with SCAN_DATA_ERROR, before any connection or context is
        // obtained and without a Crashlytics report.
        if (text.isEmpty()) {
            uiInfo.infoState = InfoState.SCAN_DATA_ERROR
            return uiInfo
        }

        try {
            val con = HttpsConnection
            val app = App.applicationContext()

            // Any portal version other than V1 or V2 throws here and falls into the generic catch,
            // giving SCAN_DATA_ERROR.
            when (Administration.portalVersion) {
                PortalVersion.PORTAL_V1 -> handleScanDataForPortalV1(text, uiInfo, con, app)
                PortalVersion.PORTAL_V2 -> handleScanDataForPortalV2(text, uiInfo, con, app)
                else -> throw Exception("Unknown Portal Version: " + Administration.portalVersion)
            }
        } catch (qrSigErr: QrCodeValidationError) {
            // The specific catches must stay before the Exception catch, which would otherwise
            // absorb them and report SCAN_DATA_ERROR instead.
            FirebaseController.sendCrashlyticsException(qrSigErr)
            uiInfo.infoState = InfoState.URL_VALIDATION_ERROR
            uiInfo.exception = qrSigErr
        } catch (qrCodeErr: QrCodeFormatError) {
            FirebaseController.sendCrashlyticsException(qrCodeErr)
            uiInfo.infoState = InfoState.URL_FORMAT_ERROR
            uiInfo.exception = qrCodeErr
        } catch (sex: SyncException) {
            FirebaseController.sendCrashlyticsException(sex)
            // Only the data-not-available reason maps to NO_DATA; every other sync failure is
            // shown as a connection error.
            if (sex.reason == SyncException.REASON_DATA_NOT_AVAILABLE) {
                uiInfo.infoState = InfoState.NO_DATA
                uiInfo.exception = sex
            } else {
                uiInfo.infoState = InfoState.CONNECTION_ERROR
                uiInfo.exception = sex
            }
        } catch (e: Exception) {
            FirebaseController.sendCrashlyticsException(e)
            uiInfo.infoState = InfoState.SCAN_DATA_ERROR
            uiInfo.exception = e
        }
        return uiInfo
    }

    @Throws(Throwable::class)
    private fun handleScanDataForPortalV1(text: String, uiInfo: UI_Info, con: IHttpsConnection, app: IApp) {
        val qrInterpreter = QrAnalyzer.getQRInterpreter(text)

        // With no matching interpreter, conexoID stays unset and both the token check and the
        // request are skipped.
        if (qrInterpreter == null) {
            uiInfo.infoState = InfoState.SCAN_DATA_ERROR
            return
        }

        uiInfo.conexoID = qrInterpreter.getSerialNumber()

        // The token is checked before the data request on this path; the V2 path does no such
        // check.
        super.checkAuthentificationToken(con)
        qrInterpreter.getInfoHandler().requestDataWithReferences(uiInfo, con, app)

        // The warning downgrade applies only after a successful request, so error states set by
        // the request stay unchanged.
        if (qrInterpreter.isOldSignature() && uiInfo.infoState == InfoState.DATA_AVAILABLE) {
            uiInfo.infoState = InfoState.DATA_AVAILABLE_WITH_VALIDATION_WARNING
        }
    }

    @Throws(SyncException::class, UnsupportedEncodingException::class, InterruptedException::class)
    private fun handleScanDataForPortalV2(text: String, uiInfo: UI_Info, con: IHttpsConnection, app: IApp) {
        // The whole scanned text becomes the identifier, with no parsing.
        uiInfo.conexoID = text // NOT Encoded GTIN/Serial-Number...

        // Unlike V1, there is no interpreter lookup; the handler is built directly from the text.
        val infoHandler = ComponentHandlerDigitalLink(text)
        infoHandler.requestDataWithReferences(uiInfo, con, app)
    }

}
