/*
 * Runs a portal login off the main thread and reports the outcome to the callback as a
 * LoginStatus. doInBackground validates the input, logs in, fills Administration and returns the
 * token or an empty string. Any failure is recorded in the error fields, which onPostExecute then
 * reads to build the matching error.
 */
package de.fenvora.conexoapplite.view.login

import android.content.Context
import android.os.AsyncTask
import android.util.Log
import de.fenvora.conexoapplite.R
import de.fenvora.conexoapplite.controller.admin.Administration
import de.fenvora.conexoapplite.controller.connection.HttpsConnection
import de.fenvora.conexoapplite.controller.connection.UtilHttpsConnection
import de.fenvora.conexoapplite.controller.connection.model.PortalVersion
import de.fenvora.conexoapplite.model.exception.SyncException
import de.fenvora.conexoapplite.model.security.Authentification
import de.fenvora.conexoapplite.view.util.LogFunction
import java.lang.ref.WeakReference
import java.util.Locale

/**
 * the AsyncTask used for logging into the app
 * If you want to use the given source code to run this sync function, feel free to extend the Callback pattern for your needs
 */
class LoginFunction(
    portalURL: String,
    user: String,
    private val pw: String,
    private val context: WeakReference<Context>,
    private val loginCallback: (LoginStatus) -> Unit
) : AsyncTask<Unit, Unit, String>() {
    /**
     * Normalized once at construction; doInBackground compares it against the normalized empty URL
     * to detect a missing entry.
     */
    private var portalURL: String = UtilHttpsConnection.checkURL(portalURL)
    private var user: String = user.lowercase(Locale.ROOT)
    private var occurredException: SyncException? = null
    private var occurredErrorMessageTitle: String = ""
    private var occurredErrorMessageText: MutableList<String> = mutableListOf()


    override fun doInBackground(vararg params: Unit): String {
        try {
            // A URL counts as missing when it is blank or equals what checkURL produces for an
            // empty string.
            if (portalURL.isBlank() || portalURL == UtilHttpsConnection.checkURL(
                    ""
                ) || user.isBlank() || pw.isBlank()
            ) {
                // Messages are collected only while the context is reachable, one per missing
                // field, so the list is never empty here.
                context.get()?.let { activeContext ->
                    occurredErrorMessageTitle = activeContext.getString(R.string.Login_Not_All_Login_Data_Entered)
                    if (portalURL.isBlank() || portalURL == UtilHttpsConnection.checkURL("")) {
                        occurredErrorMessageText.add(activeContext.getString(R.string.Login_No_Portal_URL_Message))
                    }
                    if (user.isBlank()) {
                        occurredErrorMessageText.add(activeContext.getString(R.string.Login_No_Username_Message))
                    }
                    if (pw.isBlank()) {
                        occurredErrorMessageText.add(activeContext.getString(R.string.Login_No_Password_Message))
                    }
                    return ""
                }
            }
            // Credentials go into Administration before the login call, so they stay set even when
            // the login or role check fails.
            Administration.portalURL = portalURL
            Administration.user = user
            Administration.pw = pw
            val authentification = HttpsConnection.login(portalURL, user, pw)
            // Throws before the authentification is stored if the role is absent; a null
            // authentification also throws, so the !! below never sees null.
            checkUserRole(authentification)
            Administration.authentification = authentification
            checkPortalVersion()
            return authentification!!.tokenValue
        } catch (e: SyncException) {
            LogFunction.logText("Login", e)
            occurredException = e
        }
        return ""
    }

    /**
     * If no portal info comes back, Administration.portalVersion is left unchanged; otherwise
     * "1.4" maps to PORTAL_V1, while "2.0" or "10.1" map to PORTAL_V2.
     */
    private fun checkPortalVersion() {
        HttpsConnection.requestPortalInfo()?.let { serverInfo ->
            Administration.portalVersion =
                if (serverInfo.portal.version.startsWith("1.")) PortalVersion.PORTAL_V1 else PortalVersion.PORTAL_V2
        }
    }

    /**
     * Returns as soon as the exact role string is found; null or missing roles end in a
     * SyncException with the missing-role reason.
     */
    private fun checkUserRole(auth: Authentification?) {
        val roles: Array<String>? = auth?.roles
        Log.i("Roles", "Roles: " + (roles?.joinToString() ?: "No Roles"))
        if (roles != null) {
            for (role in roles) if (role == "ROLE_PORTAL_MISC_EXCHANGELITEDATA") return
        }
        throw SyncException(
            "No permission for using the conexo lite interface",
            SyncException.REASON_MISSING_ROLE_FOR_USING_CONEXO_LITE_API,
            0
        )
    }

    /**
     * Picks the status in this order: any token means success, then a caught exception, then the
     * collected validation messages, then a generic no-token message if the context is alive, and
     * finally LoginUnknownError.
     */
    override fun onPostExecute(result: String) {
        val context = context.get()
        val loginStatus = if (result.isNotEmpty()){
            LoginStatus.LoginSuccessful
        } else {
            occurredException?.let {
                LoginStatus.LoginError.LoginExceptionError(it)
            } ?:  if (occurredErrorMessageTitle.isNotEmpty() && occurredErrorMessageText.isNotEmpty()) {
                LoginStatus.LoginError.LoginTextError(occurredErrorMessageTitle, occurredErrorMessageText)
            } else if (result.isEmpty() && context != null) {
                LoginStatus.LoginError.LoginTextError(
                    context.getString(R.string.Login_Error_Message_Title_No_Token),
                    listOf<String>(context.getString(R.string.Login_Error_Message_Text_No_Token))
                )
            } else {
                LoginStatus.LoginError.LoginUnknownError
            }
        }
        loginCallback.invoke(loginStatus)
    }
}
