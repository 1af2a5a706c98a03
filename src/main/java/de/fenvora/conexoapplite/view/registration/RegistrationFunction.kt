/*
 * Runs a registration off the main thread and reports the outcome as a RegistrationStatus to a
 * callback. doInBackground checks the RegistrationData against the Context and calls
 * HttpsConnection.register only when that check returns no messages. It stores either those
 * messages or a caught SyncException in fields. onPostExecute then reads the fields to pick the
 * status, so the two rely on AsyncTask running them in that order.
 */
package de.fenvora.conexoapplite.view.registration

import android.content.Context
import android.os.AsyncTask
import de.fenvora.conexoapplite.controller.connection.HttpsConnection
import de.fenvora.conexoapplite.model.exception.SyncException
import de.fenvora.conexoapplite.view.util.LogFunction
import java.lang.ref.WeakReference

class RegistrationFunction(
    private val data: RegistrationData,
    private val context: WeakReference<Context>,
    private val registrationCallback: (RegistrationStatus) -> Unit
) : AsyncTask<Unit, Void, Boolean>() {

    private var occurredException: SyncException? = null
    private var occurredErrorMessageText = listOf<String>().toMutableList()

    override fun doInBackground(vararg params: Unit?): Boolean {
        return try {
            // If the Context has already been collected, this step yields false with nothing
            // recorded, and onPostExecute reports RegistrationUnknownError.
            context.get()?.let { context ->
                val errorList = data.checkRegistrationData(
                    context
                )
                if (errorList.isNotEmpty()) {
                    occurredErrorMessageText = errorList.toMutableList()
                    false
                } else {
                    // The task result is whatever register returns; a false from it with no
                    // exception also ends as RegistrationUnknownError.
                    HttpsConnection.register(data)
                }
            } ?: false
        } catch (e: SyncException) {
            LogFunction.logText("Registration", e)
            occurredException = e
            false
        }
    }

    override fun onPostExecute(result: Boolean) {
        // Success is checked first, then validation messages, then a caught exception, so
        // validation messages win if both were set.
        val status = if (result) {
            RegistrationStatus.RegistrationSuccessful
        } else if (occurredErrorMessageText.isNotEmpty()) {
            RegistrationStatus.RegistrationError.RegistrationTextError(occurredErrorMessageText)
        } else if (occurredException != null) {
            RegistrationStatus.RegistrationError.RegistrationExceptionError(occurredException!!)
        } else {
            RegistrationStatus.RegistrationError.RegistrationUnknownError
        }
        registrationCallback(status)
    }
}
