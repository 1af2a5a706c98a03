/*
 * An AsyncTask that fetches data through the given handler off the main thread and then opens the
 * matching detail screen. onPreExecute runs the optional callback and shows a loading indicator.
 * doInBackground fills a UI_Info through the handler. onPostExecute runs its callback, hides the
 * indicator and starts ComponentInfoActivity or TagInfoActivity depending on the result's data
 * type. The context is held weakly, so the screen steps are skipped once it has been collected.
 */
package de.fenvora.conexoapplite.view.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import de.fenvora.conexoapplite.App
import de.fenvora.conexoapplite.controller.connection.HttpsConnection
import de.fenvora.conexoapplite.controller.handler.DataType
import de.fenvora.conexoapplite.controller.handler.IInfoHandler
import de.fenvora.conexoapplite.controller.handler.InfoState
import de.fenvora.conexoapplite.controller.handler.UI_Info
import de.fenvora.conexoapplite.controller.util.FirebaseController
import de.fenvora.conexoapplite.model.component.Component
import de.fenvora.conexoapplite.model.location.TaggedLocation
import de.fenvora.conexoapplite.view.componentInfo.ComponentInfoActivity
import de.fenvora.conexoapplite.view.tagInfo.TagInfoActivity
import java.lang.ref.WeakReference

class ComponentLocationInfoRequestHandler(
        private val handler: IInfoHandler,
        private val tid: String,
        private val context: WeakReference<Context>,
        private val onPreExecuteFunction: (() -> Unit)? = null,
        private val onPostExecuteFunction: (() -> Unit)? = null
)
    : AsyncTask<Unit, Unit, UI_Info>() {

    override fun doInBackground(vararg params: Unit?): UI_Info {
        val info = UI_Info()

        try {
            handler.requestDataWithReferences(info, HttpsConnection, App.applicationContext())
        }
        catch (e: Exception){
            FirebaseController.sendCrashlyticsException(e)
            info.infoState = InfoState.CONNECTION_ERROR
            info.exception = e
        }

        return info
    }

    override fun onPreExecute() {
        onPreExecuteFunction?.invoke()

        context.get()?.apply {
            // The weakly held context must be an Activity here, because the cast throws for any
            // other Context.
            LoadIndicatorUtils.showLoadingIndicator(this as Activity)
        }
    }

    override fun onPostExecute(result: UI_Info) {
        onPostExecuteFunction?.invoke()

        context.get()?.apply {
            LoadIndicatorUtils.hideLoadingIndicator(this as Activity)
        }

        context.get()?.apply {
            // Only DATA_AVAILABLE results open a screen. The intent is built from the application
            // context but started from the activity. COMPONENT puts the Component under
            // "component", TAGGED_LOCATION puts the TaggedLocation under "location" and the state
            // under "state", and other types do nothing.
            if (result.infoState == InfoState.DATA_AVAILABLE){
                when(result.dataType) {
                DataType.COMPONENT -> {
                        val componentInfoActivityIntent =
                                Intent(App.applicationContext(), ComponentInfoActivity::class.java)
                        componentInfoActivityIntent
                                .putExtra("component", result.content as Component)
                        this.startActivity(componentInfoActivityIntent)
                    }
                DataType.TAGGED_LOCATION -> {
                        val tagInfoActivityIntent =
                                Intent(App.applicationContext(), TagInfoActivity::class.java)
                        tagInfoActivityIntent
                                .putExtra("location", result.content as TaggedLocation)
                        tagInfoActivityIntent.putExtra("state", result.infoState)
                        this.startActivity(tagInfoActivityIntent)
                    }
                    else -> {}
                }
            }
        }
    }
}
