package de.fenvora.conexoapplite.view.login

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData
import de.fenvora.conexoapplite.customization.LoginSettings
import java.lang.ref.WeakReference

/**
 * Results are posted with postValue, so this class may be driven from any thread.
 */
class LoginUseCase(private val context: Context, private val loginStatus: MutableLiveData<LoginStatus>) {
    private val sharedPreferences: SharedPreferences =
        context.getSharedPreferences("conexoLitePrefs", Context.MODE_PRIVATE)

    /**
     * Read once when the use case is created.
     */
    val defaultLoginUrl: String = LoginSettings.loginPortalUrl
    val defaultLoginUsername: String = LoginSettings.loginPortalUsername
    val defaultLoginPassword: String = LoginSettings.loginPortalPw

    /**
     * reads the still_registered flag from the SharedPreferences
     * @return the stored flag or false, if there is none
     */
    val isUserStillRegistered: Boolean
        get() = sharedPreferences.getBoolean("still_registered", false)

    /**
     * reserves the Portal Url from the sharedPreferences, if there is no existing String, an empty String will be return
     * @return the portal Url or an empty String
     */
    val portalUrlFromSharedPreferences: String
        get() = sharedPreferences.getString("url", "")?:""

    /**
     * reserves the User Name from the sharedPreferences, if there is no existing String, an empty String will be return
     * @return the user Name or an empty String
     */
    val userNameFromSharedPreferences: String
        get() = sharedPreferences.getString("username", "")?: ""

    /**
     * reserves the Password from the sharedPreferences, if there is now existing String, an empty String will be return
     * @return the password or an empty String
     */
    val passwordFromSharedPreferences: String
        get() = sharedPreferences.getString("password", "")?: ""

    /**
     * reserves from the sharedPreferences if the user has activated the autoLogin feature
     * in the last login
     * @return true when the user has activated the autoLogin feature before, otherwise returns false
     */
    val isAutoLoginActivatedInSharedPreferences: Boolean
        get() = sharedPreferences.getBoolean("auto_login", false)

    val isDemoLoginActivatedInSharedPreferences: Boolean
        get() = sharedPreferences.getBoolean("DEMO_LOGIN", false)


    /**
     * Demo login wins over auto login; with neither flag stored nothing starts.
     */
    fun checkAutoDemoLogin() {
        if (isDemoLoginActivatedInSharedPreferences) {
            loginIntoAppWithDefaultData()
        } else if (isAutoLoginActivatedInSharedPreferences) {
            loginViaAutoLogin()
        }
    }

    fun loginIntoAppWithDefaultData() {
        // demoLogin=true makes saveLoginData keep these credentials and set DEMO_LOGIN, so the
        // next checkAutoDemoLogin repeats the demo login.
        startLoginFunction(defaultLoginUrl, defaultLoginUsername, defaultLoginPassword, false, true)
    }

    /**
     * when a User activated the AutoLogin feature in a previous Login,
     * this function starts the process for checking and login into the app automatically
     * this happens via reserving old User Data from the [SharedPreferences] and running the [startLoginFunction] with these data
     */
    private fun loginViaAutoLogin() {
        // autoLogin=true again, so a successful run stores the credentials anew.
        startLoginFunction(
            portalUrlFromSharedPreferences,
            userNameFromSharedPreferences,
            passwordFromSharedPreferences,
            true, false)
    }

    fun startLoginFunction(portalURL: String, user: String, password: String, autoLogin: Boolean, demoLogin: Boolean) {
        // LoginStarted is posted before the task runs; the callback fires from onPostExecute.
        loginStatus.postValue(LoginStatus.LoginStarted)
        LoginFunction(portalURL, user, password, WeakReference(context)) { result ->
            observeLoginResult(result, portalURL, user, password, autoLogin, demoLogin)
        }.execute()
    }
    private fun observeLoginResult(status: LoginStatus, portalURL: String, user: String, password: String, autoLogin: Boolean, demoLogin: Boolean) {
        when (status) {
            is LoginStatus.LoginSuccessful -> {
                // Data is saved only on success, and before observers learn of it.
                saveLoginData(portalURL, user, password, autoLogin, demoLogin)
                loginStatus.postValue(LoginStatus.LoginSuccessful)
            }
            is LoginStatus.LoginError -> {
                loginStatus.postValue(status)
            }
            else -> { /* Login Started*/ }
        }
    }
    private fun saveLoginData(url: String, user: String, pw: String, isAutoLogin: Boolean, isDemoLogin: Boolean) {
        // Credentials are kept only for auto or demo login. A manual login without auto login
        // writes the URL, an empty user and password, and false for both flags, so it also ends
        // demo mode. The user saved is the raw input, not the lowercased one.
        val saveUser = if (isAutoLogin || isDemoLogin) user else ""
        val savePw = if (isAutoLogin || isDemoLogin) pw else ""
        sharedPreferences.edit().apply {
            putString("url", url)
            putString("username", saveUser)
            putString("password", savePw)
            putBoolean("auto_login", isAutoLogin)
            putBoolean("DEMO_LOGIN", isDemoLogin)
            // apply() updates the in-memory values at once and writes to disk in the background.
            apply()
        }
    }

}
