/*
 * Runs a login screen that either takes a portal URL, user name, password and remember switch from
 * the user or, when the view model turns the login screen off, hides the form and logs in with
 * default data. onCreate builds the view model, wires the controls, fills the form from stored
 * preferences and then subscribes to the login status. onResume decides which login path starts.
 * Each status becomes UI work on the main thread: started locks the form and shows the load
 * indicator, success clears the password and moves on, error clears the password, reveals the form
 * and opens a popup.
 */
package de.fenvora.conexoapplite.view.login

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.textfield.TextInputLayout

import de.fenvora.conexoapplite.R
import de.fenvora.conexoapplite.view.util.ActivityUtilClass
import de.fenvora.conexoapplite.view.util.LoadIndicatorUtils
import de.fenvora.conexoapplite.view.util.PopupUtils
import de.fenvora.conexoapplite.view.util.UiUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class LoginActivity : ActivityUtilClass() {
    /**
     * Assigned in onCreate and read by every listener and callback, so nothing that touches it may
     * run before onCreate.
     */
    private lateinit var viewModel: LoginViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        val factory = LoginViewModel.Factory(this)
        // The provider keeps one view model per activity across configuration changes; the factory
        // is only used the first time.
        viewModel = ViewModelProvider(this, factory).get(LoginViewModel::class.java)

        // Controls are wired and filled before observing starts, so a status handled later always
        // finds the fields in place.
        setGeneralUiFunctions()
        setUiFromSharedPreferences()
        observeLoginStatus()
    }

    override fun onResume() {
        super.onResume()

        // onResume runs on every return to this screen, so with the login screen off a default
        // login is started again on each resume.
        if (viewModel.useLoginScreen)
            viewModel.checkAutoDemoLogin()
        else {
            setLoginUIElementsInvisible()
            // INVISIBLE hides the mask and button but keeps their layout space, unlike the GONE
            // used for the single fields.
            showLoginContainerVisible(false)
            viewModel.loginIntoAppWithDefaultData()
        }
    }

    // -------------------------------------------------------------------------------------------------------
    // general functions
    // -------------------------------------------------------------------------------------------------------

    private fun observeLoginStatus() {
        // Registered once in onCreate with this activity as owner; LiveData delivers only while
        // the screen is started, so each status is handled once.
        viewModel.loginStatus().observe(this, { status ->
            when (status) {
                is LoginStatus.LoginStarted -> {
                    loginStartedCallback()
                }
                is LoginStatus.LoginSuccessful -> {
                    loginSuccessfulCallback()
                }
                is LoginStatus.LoginError -> {
                    loginErrorCallback(status)
                }
            }
        })
    }

    /**
     * The registration page is chosen only when the registry screen is enabled and the user is not
     * still registered; the flag passed is true exactly when the login screen is off.
     */
    private fun startNextPage() {
        val userStillRegistered = viewModel.isUserStillRegistered()

        if (viewModel.useRegistryScreen && !userStillRegistered) {
            viewModel.navigateToRegistrationPage(this, !viewModel.useLoginScreen)
        } else {
            viewModel.navigateToScanActivity(this)
        }
    }

    // -------------------------------------------------------------------------------------------------------
    // general UI functions
    // -------------------------------------------------------------------------------------------------------

    private fun setGeneralUiFunctions() {
        findViewById<Button>(R.id.loginButtonLogin).setOnClickListener { loginButtonClicked() }
        // The demo button ignores the field contents and always uses the default data.
        findViewById<Button>(R.id.loginDemoButtonLogin).setOnClickListener { viewModel.loginIntoAppWithDefaultData() }

        // edit text
        var tmpEditText = findViewById<AppCompatEditText>(R.id.loginPortalURL)
        setIconColorToUiElement(tmpEditText, R.drawable.ic_wb_cloudy_black_24dp)
        setEditTextFocusListener(tmpEditText)

        tmpEditText = findViewById(R.id.loginUserName)
        setIconColorToUiElement(tmpEditText, R.drawable.ic_person_outline_black_24dp)
        setEditTextFocusListener(tmpEditText)

        tmpEditText = findViewById(R.id.loginPassword)
        setIconColorToUiElement(tmpEditText, R.drawable.ic_vpn_key_black_24dp)
        setEditTextFocusListener(tmpEditText)
        // Only the ACTION_DOWN half of an Enter press triggers a login, so one key press gives one
        // attempt; returning false lets every other key reach the field.
        tmpEditText.setOnKeyListener { _, keyCode, event ->
            if ((event.keyCode == KeyEvent.KEYCODE_ENTER) && (event.action == KeyEvent.ACTION_DOWN)) {
                loginButtonClicked()
                true
            } else {
                false
            }
        }

        val versionTextView = findViewById<TextView>(R.id.LoginTextViewAppVersion)
        versionTextView.text = getVersionNumberText()
    }

    private fun setIconColorToUiElement(uiElement: AppCompatEditText, iconResource: Int) {
        // The tinted icon goes to the start side only, which is left in left-to-right layouts and
        // right in right-to-left ones.
        val tmpDrawable = resources.getDrawable(iconResource, theme)
        uiElement.setCompoundDrawablesRelativeWithIntrinsicBounds(
                UiUtils.setTintColorDrawable(this, tmpDrawable),
                null, null, null)
    }

    private fun setEditTextFocusListener(editText: AppCompatEditText) {
        // The keyboard follows focus: it opens when a field gains focus and closes when it loses
        // it.
        editText.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
            if (!hasFocus)
                UiUtils.hideKeyboard(view, this)
            else
                UiUtils.showKeyboard(view, this)
        }
    }

    /**
     * The login button and the Enter key on the password field both come here, so they always
     * behave the same.
     */
    private fun loginButtonClicked() {
        if (viewModel.useLoginScreen) {
            doLoginWithUiUserData()
        } else {
            viewModel.loginIntoAppWithDefaultData()
        }
    }

    private fun doLoginWithUiUserData() {
        val portalURL: String = findViewById<AppCompatEditText>(R.id.loginPortalURL).text.toString()
        val portalUserName: String = findViewById<AppCompatEditText>(R.id.loginUserName).text.toString()
        val portalPassword: String = findViewById<AppCompatEditText>(R.id.loginPassword).text.toString()
        // The switch state goes along so the view model can decide what to store.
        val remember = findViewById<SwitchCompat>(R.id.loginRememeberLoginData).isChecked
        viewModel.doLoginWithUiUserData(portalURL, portalUserName, portalPassword, remember)
    }

    private fun resetPasswordField() {
        findViewById<EditText>(R.id.loginPassword).setText("")
    }

    // -------------------------------------------------------------------------------------------------------
    // login screen specific UI functions
    // -------------------------------------------------------------------------------------------------------

    private fun setLoginUIElementsInvisible() {
        findViewById<AppCompatEditText>(R.id.loginPortalURL).visibility = View.GONE
        findViewById<AppCompatEditText>(R.id.loginUserName).visibility = View.GONE
        findViewById<TextInputLayout>(R.id.loginPasswordLayout).visibility = View.GONE
        findViewById<SwitchCompat>(R.id.loginRememeberLoginData).visibility = View.GONE
        findViewById<Button>(R.id.loginDemoButtonLogin).visibility = View.GONE
    }

    private fun getVersionNumberText(): String {
        return UiUtils.getLoginAppVersionText()
    }

    private fun showLoginContainerVisible(visible: Boolean) {
        if (visible) {
            findViewById<LinearLayout>(R.id.loginMaskLinearLayout).visibility = View.VISIBLE
            findViewById<Button>(R.id.loginButtonLogin).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.loginMaskLinearLayout).visibility = View.INVISIBLE
            findViewById<Button>(R.id.loginButtonLogin).visibility = View.INVISIBLE
        }
    }

    // -------------------------------------------------------------------------------------------------------
    // login screen UI data
    // -------------------------------------------------------------------------------------------------------

    private fun setUiFromSharedPreferences() {
        // get data from the shared preferences
        var portalUrl = viewModel.getPortalUrlFromSharedPreferences()
        var portalUsername = viewModel.getUserNameFromSharedPreferences()
        val portalPassword = viewModel.getPasswordFromSharedPreferences()
        val autoLogin = viewModel.isAutoLoginActivatedInSharedPreferences()

        // Stored default-login data is not shown. If the URL contains the default URL and the user
        // name contains the default user name, both are cleared; if only the URL matches, just the
        // URL is cleared. For example, the default URL with a different user name shows an empty
        // URL but keeps the name. The password is kept in all cases.
        if (portalUrl.isNotEmpty() && portalUrl.contains(viewModel.defaultLoginUrl)) {
            if (portalUsername.isNotEmpty() && portalUsername.contains(viewModel.defaultLoginUsername)) {
                portalUrl = ""
                portalUsername = ""
            } else {
                portalUrl = ""
            }
        }

        setUiWithData(portalUrl, portalUsername, portalPassword, autoLogin)
    }

    private fun setUiWithData(portalURL: String, user: String, pw: String, autoLogin: Boolean) {
        // setting the data in the ui

        findViewById<AppCompatEditText>(R.id.loginPortalURL).setText(portalURL)
        // Each field is enabled again here, undoing any earlier lock by setUiAccess.
        findViewById<AppCompatEditText>(R.id.loginPortalURL).isEnabled = true
        findViewById<AppCompatEditText>(R.id.loginUserName).setText(user)
        findViewById<AppCompatEditText>(R.id.loginUserName).isEnabled = true
        findViewById<AppCompatEditText>(R.id.loginPassword).setText(pw)
        findViewById<AppCompatEditText>(R.id.loginPassword).isEnabled = true
        findViewById<SwitchCompat>(R.id.loginRememeberLoginData).isChecked = autoLogin
        findViewById<SwitchCompat>(R.id.loginRememeberLoginData).isEnabled = true
        findViewById<Button>(R.id.loginButtonLogin).isEnabled = true
    }

    private fun loginStartedCallback() {
        // The UI change is posted to the main dispatcher and runs after the observer call has
        // returned.
        GlobalScope.launch(Dispatchers.Main) {
            showUiActivityIsLoginIn(true)
        }
    }

    private fun loginSuccessfulCallback() {
        GlobalScope.launch(Dispatchers.Main) {
            // The password is cleared before navigating, and the indicator is hidden last, after
            // the next screen has been requested.
            resetPasswordField()
            startNextPage()
            showUiActivityIsLoginIn(false)
        }
    }

    private fun loginErrorCallback(error: LoginStatus.LoginError) {
        GlobalScope.launch(Dispatchers.Main) {
            resetPasswordField()
            // After a failed default login this shows the mask and login button again, while the
            // fields set to GONE by setLoginUIElementsInvisible stay hidden.
            showLoginContainerVisible(true)
            showUiActivityIsLoginIn(false)

            when (error) {
                is LoginStatus.LoginError.LoginExceptionError -> {
                    PopupUtils.showPopup(this@LoginActivity, error.exception)
                }
                is LoginStatus.LoginError.LoginTextError -> {
                    PopupUtils.showPopup(this@LoginActivity, error.title, error.text)
                }
                is LoginStatus.LoginError.LoginUnknownError -> {
                    // With no details available, the popup gets a fixed title and an empty text
                    // list.
                    PopupUtils.showPopup(this@LoginActivity, "Unknown connection error", emptyList<String>())
                }
            }
        }
    }

    // -------------------------------------------------------------------------------------------------------
    // UI functions while executing async tasks
    // -------------------------------------------------------------------------------------------------------

    private fun showUiActivityIsLoginIn(loginWorking: Boolean) {
        // One flag drives both effects: while a login runs the inputs are disabled and the
        // indicator is shown, and afterwards the reverse.
        setUiAccess(!loginWorking)
        showLoadingIndicator(loginWorking)
    }

    private fun showLoadingIndicator(visible: Boolean) {
        if (visible) {
            LoadIndicatorUtils.showLoadingIndicator(this)
        } else {
            LoadIndicatorUtils.hideLoadingIndicator(this)
        }
    }

    /**
     * Unlike setUiWithData, this also toggles the demo button, so it is locked during a login as
     * well.
     */
    private fun setUiAccess(enabled: Boolean) {
        findViewById<EditText>(R.id.loginPortalURL).isEnabled = enabled
        findViewById<EditText>(R.id.loginUserName).isEnabled = enabled
        findViewById<EditText>(R.id.loginPassword).isEnabled = enabled
        findViewById<Button>(R.id.loginButtonLogin).isEnabled = enabled
        findViewById<SwitchCompat>(R.id.loginRememeberLoginData).isEnabled = enabled
        findViewById<Button>(R.id.loginDemoButtonLogin).isEnabled = enabled
    }
}
