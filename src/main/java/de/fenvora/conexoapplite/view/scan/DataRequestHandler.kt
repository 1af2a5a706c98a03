/*
 * Runs one scan lookup off the UI thread and turns its result into either an info screen or an
 * error popup. As an AsyncTask, onPreExecute shows a loading indicator, doInBackground asks the
 * controller-side handler to resolve databaseID into a UI_Info, and onPostExecute hides the
 * indicator and branches on its infoState and dataType. Components and tagged locations open their
 * own activities. Every other outcome is mapped by showErrorPopup to a title and text lines for
 * PopupUtils. The Activity is held only through a WeakReference, so each UI step first checks that
 * it still exists.
 */
package de.fenvora.conexoapplite.view.scan

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import de.fenvora.conexoapplite.R
import de.fenvora.conexoapplite.controller.handler.DataType
import de.fenvora.conexoapplite.controller.handler.InfoState
import de.fenvora.conexoapplite.controller.handler.UI_Info
import de.fenvora.conexoapplite.model.component.Component
import de.fenvora.conexoapplite.model.exception.SyncException
import de.fenvora.conexoapplite.model.location.TaggedLocation
import de.fenvora.conexoapplite.view.componentInfo.ComponentInfoActivity
import de.fenvora.conexoapplite.view.tagInfo.TagInfoActivity
import de.fenvora.conexoapplite.view.util.LoadIndicatorUtils
import de.fenvora.conexoapplite.view.util.PopupUtils
import java.lang.ref.WeakReference
import java.util.Locale
import kotlinx.coroutines.runBlocking

/** Handler for the scan result
 *
 * Executes parts in background and parts in UI
 */
class DataRequestHandler(
    private val scanDataHandler: de.fenvora.conexoapplite.controller.handler.DataRequestHandler,
    private val databaseID: String,
    scanContext: Activity,
    private val callback: (Boolean) -> Unit,
) : AsyncTask<Unit, Unit, UI_Info>() {
    /**
     * Weak so the running task does not keep a finished Activity in memory; a null get() means the
     * UI steps are skipped.
     */
    private val contextWeakReference : WeakReference<Activity> = WeakReference(scanContext)
    private var startTime : Long = 0

    /**
     * runBlocking lets this worker-thread method call into coroutine code and wait for the UI_Info
     * that onPostExecute will receive.
     */
    override fun doInBackground(vararg params: Unit): UI_Info = runBlocking {
        startTime = System.currentTimeMillis()
        // running in background task
        return@runBlocking scanDataHandler.handleScanData(
            databaseID
        )
    }

    /**
     * Runs before doInBackground on the UI thread, so the indicator is visible while the lookup
     * runs.
     */
    override fun onPreExecute() {
        // Run in UI Thread
        contextWeakReference.get()?.let { LoadIndicatorUtils.showLoadingIndicator(it) }
    }

    /**
     * Runs on the UI thread with the value from doInBackground; the indicator is hidden first on
     * every path.
     */
    override fun onPostExecute(result: UI_Info) {
        contextWeakReference.get()?.let { LoadIndicatorUtils.hideLoadingIndicator(it) }

        // A result is only displayable when its state is one of the two data states and content is
        // non-null; any other combination goes to the error branch.
        if ((result.infoState == InfoState.DATA_AVAILABLE || result.infoState == InfoState.DATA_AVAILABLE_WITH_VALIDATION_WARNING) && result.content != null) {
            // result can be displayed
            when (result.dataType) {
                DataType.COMPONENT -> {
                    // The callback reports success before the info activity is started;
                    // openComponentInfo itself does nothing if the Activity is gone.
                    callback(true)
                    openComponentInfo(result)
                }
                DataType.TAGGED_LOCATION -> {
                    callback(true)
                    openTagInfo(result)
                }
                else -> {
                    // Data types without an info screen are routed through the same popup path as
                    // failures.
                    contextWeakReference.get()?.let {
                        showErrorPopup(context = it,
                            data = result,
                            callback = callback)
                    }  ?: kotlin.run {
                        // With no Activity left, no popup can be shown, so the caller is told
                        // false directly.
                        callback(false)
                    }
                }
            }
        } else {
            // error
            contextWeakReference.get()?.let {
                showErrorPopup(
                    context = it,
                    data = result,
                    callback = callback
                )
            } ?: kotlin.run {
                callback(false)
            }
        }
    }

    /**
     * Builds a title and a list of text lines from infoState and hands them to PopupUtils together
     * with callbackValue and callback. title is a val that every non-returning branch must assign
     * exactly once.
     */
    private fun showErrorPopup(context : Context, data : UI_Info, callbackValue : Boolean = false, callback : (Boolean) -> Unit ) {
        val contentList = mutableListOf<String>()
        val title : String
        when (data.infoState) {
            InfoState.SCAN_DATA_ERROR -> {
                title = context.getString(R.string.Portal_Scan_Error_Message_Title_Scan_Data)
                val text = context.getString(R.string.Portal_Scan_Error_Message_Text_Scan_Data)
                contentList.add(text)
            }
            InfoState.CONNECTION_ERROR -> {
                title = context.getString(R.string.Portal_Scan_Error_Message_Title_Connection_Error)
                val text = context.getString(R.string.Portal_Scan_Error_Message_Text_Connection_Error)
                contentList.add(text)
                (data.exception as? SyncException)?.let { exception -> contentList.addAll(exception.solutions) }
            }
            InfoState.NO_DATA -> {
                title = context.getString(R.string.Portal_Scan_Error_Message_Title_No_Data)
                // A null or empty conexoID both fall back to the default ID text; e.g. conexoID ""
                // yields the No_Data_1 text directly followed by that default string.
                val errorString = data.conexoID?.let { if(it.isEmpty()) context.getString(R.string.Portal_Scan_Error_Message_Text_No_Data_Default_ID) else it }?:context.getString(R.string.Portal_Scan_Error_Message_Text_No_Data_Default_ID)
                val text = context.getString(R.string.Portal_Scan_Error_Message_Text_No_Data_1)
                contentList.add(text + errorString)
            }
            InfoState.UNKNOWN_ERROR -> {
                title = context.getString(R.string.Portal_Scan_Error_Message_Title_Unknown_Error)
                val text = context.getString(R.string.Portal_Scan_Error_Message_Text_Unknown_Error)
                contentList.add(text)
            }
            InfoState.URL_FORMAT_ERROR -> {
                // Uses its own popup layout that shows the scanned databaseID, and returns so the
                // shared popup below is not shown as well.
                showPopupNoConexoQrCode(context, data, databaseID, false, callback)
                return
            }
            InfoState.URL_VALIDATION_ERROR -> {
                title = context.getString(R.string.Portal_Scan_Error_Message_Title_Url_Validation_Error)
                val text = context.getString(R.string.Portal_Scan_Error_Message_Text_Indentification_Code_Validation_Error)
                contentList.add(text)
            }
            InfoState.EPC_FORMAT_ERROR -> {
                title = context.getString(R.string.Portal_Scan_Error_Message_Title_RFID_EPC_Format_Error)
                // The EPC value is shown upper-cased with the default locale, placed before the
                // explanatory text.
                contentList.add(databaseID.uppercase(Locale.getDefault()))
                val text = context.getString(R.string.Portal_Scan_Error_Message_Text_RFID_EPC_Format_Error)
                contentList.add(text)
            }
            InfoState.TID_FORMAT_ERROR -> {
                title = context.getString(R.string.Portal_Scan_Error_Message_Title_RFID_TID_Format_Error)
                val text = context.getString(R.string.Portal_Scan_Error_Message_Text_RFID_TID_Format_Error)
                contentList.add(text)
            }
            InfoState.EPC_TYPE_NOT_SUPPORTED_ERROR -> {
                title = context.getString(R.string.Portal_Scan_Error_Message_Title_RFID_EPC_Not_Supportet_Error)
                val text = context.getString(R.string.Portal_Scan_Error_Message_Text_RFID_EPC_Not_Supportet_Error)
                contentList.add(text)
            }
            InfoState.TOO_MANY_EPC_ERROR -> {
                title = context.getString(R.string.Portal_Scan_Error_Message_Title_RFID_No_Many_Items_Error)
                val text = context.getString(R.string.Portal_Scan_Error_Message_Text_RFID_No_Many_Items_Error)
                contentList.add(text)
            }
            InfoState.RFID_TAG_NOT_SUPPORTED_IN_CURRENT_APP_VERSION -> {
                title = context.getString(R.string.Portal_Scan_Error_Message_Title_RFID_NOT_SUPPORTED_IN_CURRENT_APP_VERSION)
                val text = context.getString(R.string.Portal_Scan_Error_Message_Text_RFID_NOT_SUPPORTED_IN_CURRENT_APP_VERSION)
                contentList.add(text)
            }
            // Data states have no error text, so no popup is built for them.
            InfoState.DATA_AVAILABLE -> return
            InfoState.DATA_AVAILABLE_WITH_VALIDATION_WARNING -> return
            else -> {
                title = context.getString(R.string.Portal_Scan_Error_Message_Title_Default)
                val text = context.getString(R.string.Portal_Scan_Error_Message_Text_Default)
                contentList.add(text)
            }
        }
        PopupUtils.showPopup(context = context, title = title, text = contentList, callbackValue = callbackValue, callback = callback)
    }

    private fun showPopupNoConexoQrCode(context: Context, data : UI_Info, readValue : String, callbackValue: Boolean, callback: (Boolean) -> Unit) {
        val title = context.getString(R.string.Portal_Scan_Error_Message_Title_Url_Format_Error)
        val text = context.getString(R.string.Portal_Scan_Error_Message_Text_Indentification_Code_Format_Error)
        val contentText = context.getString(R.string.Portal_Scan_Error_Message_Text_Indentification_Code_Format_Error_Content_Text)
        // Uses the positional showPopup overload that takes the content text and the read value as
        // separate arguments.
        PopupUtils.showPopup(context = context, title = title, text, contentText, readValue, callbackValue, callback)
    }

    // start info tabs
    private fun openComponentInfo(result: UI_Info) {
        contextWeakReference.get()?.let {
            val intent = Intent(it, ComponentInfoActivity::class.java)

            // The cast relies on dataType having been COMPONENT in onPostExecute; content of
            // another type would throw ClassCastException here.
            intent.putExtra("component", result.content as Component)
            intent.putExtra("state", result.infoState)

            it.startActivity(intent)
        }
    }

    private fun openTagInfo(result: UI_Info) {
        contextWeakReference.get()?.let {
            val intent = Intent(it, TagInfoActivity::class.java)

            // As above, this cast depends on dataType having been TAGGED_LOCATION.
            intent.putExtra("location", result.content as TaggedLocation)
            intent.putExtra("state", result.infoState)

            it.startActivity(intent)
        }
    }
}
