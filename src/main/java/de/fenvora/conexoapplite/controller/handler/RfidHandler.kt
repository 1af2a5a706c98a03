package de.fenvora.conexoapplite.controller.handler

import de.fenvora.conexoapplite.App
import de.fenvora.conexoapplite.controller.connection.HttpsConnection
import de.fenvora.conexoapplite.controller.util.FirebaseController
import de.fenvora.conexoapplite.controller.util.epc.EPCAnalyzer
import de.fenvora.conexoapplite.controller.util.epc.IEPCInterpreterCustomSerial
import de.fenvora.conexoapplite.controller.util.epc.IEPCInterpreterErsatzChip
import de.fenvora.conexoapplite.model.exception.EpcFormatError
import de.fenvora.conexoapplite.model.exception.EpcTypeNotSupported
import de.fenvora.conexoapplite.model.exception.RfidChipNotSupportedInCurrentVersion
import de.fenvora.conexoapplite.model.exception.SyncException
import de.fenvora.conexoapplite.model.exception.TidFormatError
import de.fenvora.conexoapplite.model.exception.TooManyEpcException

import java.util.Locale

object RfidHandler : DataRequestHandler() {

    /**
     * Never throws for scan problems; every failure is reported to Crashlytics and returned as an
     * InfoState with the exception attached.
     */
    override fun handleScanData(text: String): UI_Info {
        val con = HttpsConnection
        val app = App.applicationContext()
        val uiInfo = UI_Info()

        try {
            if (text.isEmpty()) {
                uiInfo.infoState = InfoState.SCAN_DATA_ERROR
                return uiInfo
            }

            val checkResult = checkScanFormat(text)
            val uid = checkResult.first
            val epc = checkResult.second

            // A separator at the very end leaves an empty EPC, which is rejected here rather than
            // passed to the analyzer.
            if (epc.isEmpty() || uid.isEmpty()) {
                uiInfo.infoState = InfoState.SCAN_DATA_ERROR
                return uiInfo
            }

            // determine the matching rfid interpreter
            val rfidInterpreter = EPCAnalyzer.getEPCInterpreter(epc, uid)

            if (rfidInterpreter == null) {
                // no interpreter found
                uiInfo.infoState = InfoState.SCAN_DATA_ERROR
                return uiInfo
            }

            // The ID shown to the user depends on the chip kind: a custom serial, the original TID
            // for a replacement chip, or otherwise the scanned TID.
            if (rfidInterpreter is IEPCInterpreterCustomSerial) {
                uiInfo.conexoID = rfidInterpreter.customSerial
            } else if (rfidInterpreter is IEPCInterpreterErsatzChip) {
                uiInfo.conexoID = rfidInterpreter.originalTID
            } else {
                uiInfo.conexoID = uid
            }

            // The token check runs only after the scan has parsed, so malformed scans fail without
            // touching the connection.
            super.checkAuthentificationToken(con)

            // determine the correct data-instance and start the requests
            rfidInterpreter.infoHandler.requestDataWithReferences(uiInfo, con, app)

        } catch (epcErr: EpcFormatError) {
            FirebaseController.sendCrashlyticsException(epcErr)
            uiInfo.infoState = InfoState.EPC_FORMAT_ERROR
            uiInfo.exception = epcErr
        } catch (tidErr: TidFormatError) {
            FirebaseController.sendCrashlyticsException(tidErr)
            uiInfo.infoState = InfoState.TID_FORMAT_ERROR
            uiInfo.exception = tidErr
        } catch (epcTypeErr: EpcTypeNotSupported) {
            FirebaseController.sendCrashlyticsException(epcTypeErr)
            uiInfo.infoState = InfoState.EPC_TYPE_NOT_SUPPORTED_ERROR
            uiInfo.exception = epcTypeErr
        } catch (epcNumbErr: TooManyEpcException) {
            FirebaseController.sendCrashlyticsException(epcNumbErr)
            uiInfo.infoState = InfoState.TOO_MANY_EPC_ERROR
            uiInfo.exception = epcNumbErr
        } catch (chipNotSupportedInVersion: RfidChipNotSupportedInCurrentVersion) {
            FirebaseController.sendCrashlyticsException(chipNotSupportedInVersion)
            uiInfo.infoState = InfoState.RFID_TAG_NOT_SUPPORTED_IN_CURRENT_APP_VERSION
            uiInfo.exception = chipNotSupportedInVersion
        } catch (sex: SyncException) {
            FirebaseController.sendCrashlyticsException(sex)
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

    /**
     * check to see if both data requirements exist. A special character
     * as separator between epc and Tid is needed so the data can be
     * separated
     *
     * @param data of rfid chip (epc, uid)
     * @return pair of uid (TID) and epc
     */
    @Throws(TidFormatError::class, Exception::class)
    private fun checkScanFormat(data: String): Pair<String, String> {
        // Upper-casing first lets lower-case hex input still match "E2" and keeps the TID and EPC
        // comparable regardless of reader casing.
        val upperData = data.uppercase(Locale.getDefault())

        val dataFromTid = checkTidFormat(upperData)

        // The returned pair is (TID, EPC): the part before the separator becomes the uid, the rest
        // the epc.
        return checkTidLength(dataFromTid)
    }

    /**
     * check if the TID string starts with the (E2) start characters
     *
     * @param text data string
     * @return data string beginning at the (E2) start characters
     */
    @Throws(TidFormatError::class, Exception::class)
    private fun checkTidFormat(text: String): String {
        // characters in front of the (E2) start characters are cut off
        var tid = text

        val startPos = tid.indexOf("E2")

        if (startPos < 0) {
            throw TidFormatError("TID Data Format Error")
        } else if (startPos > 0) {
            // Anything before the first "E2" is dropped, so a scan like "XXE2..." is read from
            // "E2" on; an "E2" inside the EPC would also match if the TID has none.
            tid = tid.substring(startPos, tid.length)
        }

        return tid
    }

    /**
     * check if the TID string has the correct length
     *
     * @param text data string
     * @return pair of the part before and the part after the separator
     */
    @Throws(TidFormatError::class, Exception::class)
    private fun checkTidLength(text: String): Pair<String, String> {
        // es gibt verschiedene Möglichkeiten, wie ich den Separator generiere #, § / $ / £
        var posSep = text.indexOf('#')
        if (posSep == -1) {
            posSep = text.indexOf('§')
        }
        if (posSep == -1) {
            posSep = text.indexOf('$')
        }
        if (posSep == -1) {
            posSep = text.indexOf('£')
        }

        // ist die Länge des RFID-Tag-Strings Ok
        if (posSep == -1) {
            throw TidFormatError("Separator Data Format Error")
        } else if (posSep != 24) {
            throw TidFormatError("TID Length Data Format Error")
        }

        return Pair(
                text.substring(0, posSep),
                text.substring(posSep + 1, text.length)
        )
    }

}
