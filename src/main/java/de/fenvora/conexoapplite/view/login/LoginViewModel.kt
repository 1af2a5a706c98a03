/*
 * Connects the login screen to LoginUseCase. The use case posts status changes into _loginStatus,
 * and the screen observes them through the read-only loginStatus. The stored-preference getters
 * and the login starters only forward to the use case. The navigation helpers start the next
 * activity and may close this one.
 */
package de.fenvora.conexoapplite.view.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import de.fenvora.conexoapplite.customization.LoginSettings
import de.fenvora.conexoapplite.view.registration.RegistrationActivity
import de.fenvora.conexoapplite.view.scan.ScanActivity
import de.fenvora.conexoapplite.view.scan.ScanFragmentPositions

class LoginViewModel(private val context: Context) : ViewModel() {

    private val _loginStatus = MutableLiveData<LoginStatus>()
    /**
     * Exposed as LiveData so only the use case, which holds the mutable instance, can post new
     * states.
     */
    fun loginStatus(): LiveData<LoginStatus> = _loginStatus

    private val useCase = LoginUseCase(context, _loginStatus )

    val useLoginScreen: Boolean = LoginSettings.useLoginScreen
    val useRegistryScreen: Boolean = LoginSettings.useRegistryScreen
    val defaultLoginUrl: String = useCase.defaultLoginUrl
    val defaultLoginUsername: String = useCase.defaultLoginUsername


    fun getPortalUrlFromSharedPreferences(): String {
        return useCase.portalUrlFromSharedPreferences
    }

    fun getUserNameFromSharedPreferences(): String {
        return useCase.userNameFromSharedPreferences
    }

    fun getPasswordFromSharedPreferences(): String {
        return useCase.passwordFromSharedPreferences
    }

    fun isAutoLoginActivatedInSharedPreferences(): Boolean {
        return useCase.isAutoLoginActivatedInSharedPreferences
    }

    fun isUserStillRegistered(): Boolean {
        return useCase.isUserStillRegistered
    }

    fun checkAutoDemoLogin() {
        useCase.checkAutoDemoLogin()
    }

    fun loginIntoAppWithDefaultData() {
        useCase.loginIntoAppWithDefaultData()
    }

    /**
     * Passes demoLogin as false, so the username and password are saved after success only when
     * useAutoLogin is true.
     */
    fun doLoginWithUiUserData(portalURL: String, user: String, password: String, useAutoLogin: Boolean) {
        useCase.startLoginFunction(portalURL, user, password, useAutoLogin,false)
    }

    /**
     * The static ScanActivity flags are set before startActivity so the new activity reads them;
     * finish removes the login screen from the back stack.
     */
    fun navigateToScanActivity(activity: Activity) {
        val intent = Intent(activity, ScanActivity::class.java)
        ScanActivity.actualTabIndex = ScanFragmentPositions.QR.value
        ScanActivity.enableKeyListener = true
        activity.startActivity(intent)
        activity.finish()
    }

    /**
     * The intent is built from the ViewModel's context, but it is started from the given activity.
     */
    fun navigateToRegistrationPage(activity: Activity, deleteLoginPage: Boolean) {
        activity.startActivity(Intent(context, RegistrationActivity::class.java))
        if (deleteLoginPage) {
            activity.finish()
        }
    }

    /**
     * Returns a LoginViewModel whatever modelClass is requested, so the cast is unchecked.
     */
    class Factory(private val context: Context) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return LoginViewModel(context) as T
        }
    }
}
