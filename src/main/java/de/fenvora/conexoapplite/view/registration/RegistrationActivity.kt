/*
 * Collects company name, e-mail and user name from a form and passes them, with the device ID and
 * OS description, to the view model's startRegistration. The activity watches the view model's
 * registration status. A started status shows the loading indicator and locks the form. Success
 * opens the scan screen in a new, cleared task and finishes this activity. Each error kind unlocks
 * the form and shows a popup. Each text field gets a tinted start icon and shows or hides the
 * keyboard as it gains or loses focus.
 */
package de.fenvora.conexoapplite.view.registration

import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.ViewModelProvider
import de.fenvora.conexoapplite.R
import de.fenvora.conexoapplite.controller.admin.Administration
import de.fenvora.conexoapplite.view.scan.ScanActivity
import de.fenvora.conexoapplite.view.scan.ScanFragmentPositions
import de.fenvora.conexoapplite.view.util.ActivityUtilClass
import de.fenvora.conexoapplite.view.util.LoadIndicatorUtils
import de.fenvora.conexoapplite.view.util.LogFunction
import de.fenvora.conexoapplite.view.util.PopupUtils
import de.fenvora.conexoapplite.view.util.UiUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class RegistrationActivity : ActivityUtilClass() {

    /**
     * Assigned in onCreate before any listener or the status observer is set up, so every later
     * use finds it initialised.
     */
    private lateinit var viewModel : RegistrationViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_registration)

        // Init view model
        val factory = RegistrationViewModel.Factory(this)
        // ViewModelProvider keeps one instance per activity owner, so a recreated activity (for
        // example after rotation) gets the same view model and its current status back.
        viewModel = ViewModelProvider(this, factory).get(RegistrationViewModel::class.java)

        // Button
        findViewById<View>(R.id.registerButtonRegister).setOnClickListener {
            // Both this button and Enter in the user name field go through registerButtonClicked,
            // so the two paths build the same data.
            registerButtonClicked()
        }

        // Set field
        val companyName = findViewById<AppCompatEditText>(R.id.registerCompanyName)
        setIconColorToUiElement(
            companyName,
            R.drawable.ic_business_black_24dp
        )
        setEditTextFocusListener(companyName)
        val eMail = findViewById<AppCompatEditText>(R.id.registerEmail)
        setIconColorToUiElement(
            eMail,
            R.drawable.ic_mail_outline_black_24dp
        )
        setEditTextFocusListener(eMail)
        val userName = findViewById<AppCompatEditText>(R.id.registerUserName)
        setIconColorToUiElement(
            userName,
            R.drawable.ic_person_outline_black_24dp
        )
        setEditTextFocusListener(userName)
        // The key listener returns false, so the Enter event still reaches the field; only the
        // key-down event starts registration, so one Enter press starts it once.
        userName.setOnKeyListener { _, _, event ->
            if(event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN){
                registerButtonClicked()
            }
            false
        }

        // Set version number
        findViewById<TextView>(R.id.RegistryTextViewAppVersion)
            .text = getVersionNumberText()

        // Set privacy policy link
        setPrivacyPolicyLinkClickFunction()

        // Observed once with this activity as owner, so each status is handled once.
        observeRegistrationStatus()
    }

    private fun setPrivacyPolicyLinkClickFunction() {
        val privacyPolicyUrl = getString(R.string.Register_PrivacyPolicy_Url)

        findViewById<TextView>(R.id.registerPrivacyPolicyLink)
            .setOnClickListener {
                goToUrl(privacyPolicyUrl)
            }
    }

    /**
     * Any exception from parsing the URL or starting the view intent, such as no app handling it,
     * is caught. The popup then offers the privacy policy URL resource as its link instead.
     */
    private fun goToUrl(url: String) {
        try{
            val uri = Uri.parse(url)
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        }catch (e: Exception){
            PopupUtils.showPopup(
                context = this,
                title = getString(R.string.Register_PrivacyPolicy_ErrorPopupTitle),
                description = getString(R.string.Register_PrivacyPolicy_ErrorPopupText),
                linktext = "",
                link = getString(R.string.Register_PrivacyPolicy_Url)
            )
        }
    }

    private fun observeRegistrationStatus(){
        // Dispatches on the status subtype; a status that matches none of the three branches is
        // ignored.
        viewModel.registrationStatus().observe(this, {
            when{
                it is RegistrationStatus.RegistrationStarted -> {
                    registrationStartedCallback()
                }
                it is RegistrationStatus.RegistrationSuccessful ->{
                    registrationSuccessfulCallback()
                }
                it is RegistrationStatus.RegistrationError -> {
                    registrationErrorCallback(it)
                }
            }
        })
    }

    private fun registrationStartedCallback(){
        // Each callback posts its UI work to the main dispatcher through GlobalScope, so it runs
        // after the observer returns rather than inside it.
        GlobalScope.launch(Dispatchers.Main){
            showUiActivityIsAtRegistration(true)
        }
    }

    private fun registrationSuccessfulCallback(){
        GlobalScope.launch(Dispatchers.Main){
            // The scan screen is started before the indicator is hidden and the form unlocked.
            startNextPage()
            showUiActivityIsAtRegistration(false)
        }
    }

    private fun registrationErrorCallback(status: RegistrationStatus.RegistrationError){
        GlobalScope.launch(Dispatchers.Main){
            // The form is unlocked before the popup appears, so the user can correct the input
            // after closing it.
            showUiActivityIsAtRegistration(false)

            // An exception is shown by the exception popup. A text error appears under the
            // register error title. The unknown case uses a fixed title and an empty message list.
            when(status) {
                is RegistrationStatus.RegistrationError.RegistrationExceptionError -> {
                    PopupUtils.showPopup(this@RegistrationActivity, status.exception)
                }
                is RegistrationStatus.RegistrationError.RegistrationTextError ->{
                    PopupUtils.showPopup(
                        this@RegistrationActivity,
                        getString(R.string.Register_ErrorTitle),
                        status.text
                    )
                }
                is RegistrationStatus.RegistrationError.RegistrationUnknownError ->{
                    PopupUtils.showPopup(
                        this@RegistrationActivity, "Unknown Registration error",
                        emptyList()
                    )
                }
            }
        }
    }

    /**
     * The indicator and input access always move in opposite directions: true shows the indicator
     * and disables every field and the button, and false does the reverse.
     */
    private fun showUiActivityIsAtRegistration(isRegistering: Boolean) {
        showLoadingIndicator(isRegistering)
        setUiAccess(!isRegistering)
    }

    /**
     * Views are looked up again on every call instead of being cached.
     */
    private fun setUiAccess(enabled: Boolean){
        findViewById<AppCompatEditText>(R.id.registerCompanyName).isEnabled = enabled
        findViewById<AppCompatEditText>(R.id.registerEmail).isEnabled = enabled
        findViewById<AppCompatEditText>(R.id.registerUserName).isEnabled = enabled
        findViewById<View>(R.id.registerButtonRegister).isEnabled = enabled
    }

    private fun showLoadingIndicator(show: Boolean) {
        if (show) LoadIndicatorUtils.showLoadingIndicator(this)
        else LoadIndicatorUtils.hideLoadingIndicator(this)
    }

    private fun setIconColorToUiElement(uiElement: AppCompatEditText, iconResource: Int) {
        // The icon is tinted through UiUtils and set at the start position, which is left in
        // left-to-right layouts and right in right-to-left ones. The other three sides are
        // cleared.
        val icon : Drawable = resources.getDrawable(iconResource, this.theme)
        uiElement.setCompoundDrawablesRelativeWithIntrinsicBounds(
            UiUtils.setTintColorDrawable(this, icon),
            null,
            null,
            null
        )
    }

    private fun setEditTextFocusListener(editText: AppCompatEditText) {
        editText.setOnFocusChangeListener { view, hasFocus ->
            if (!hasFocus) UiUtils.hideKeyboard(view, this)
            else UiUtils.showKeyboard(view, this)
        }
    }

    /**
     * Any exception thrown while reading the fields or starting registration is only logged here.
     */
    private fun registerButtonClicked() {
        try {
            viewModel.startRegistration(getRegistrationData())
        } catch (e: Exception) {
            LogFunction.logText("Registration", e)
        }
    }

    private fun getRegistrationData(): RegistrationData {
        return RegistrationData(
            companyName = findViewById<AppCompatEditText>(R.id.registerCompanyName).text.toString(),
            userEMail = findViewById<AppCompatEditText>(R.id.registerEmail).text
                .toString().replace(" ", ""),
            userName = findViewById<AppCompatEditText>(R.id.registerUserName).text
                .toString(),
            deviceId = RegistrationDeviceData.deviceId,
            deviceOS = RegistrationDeviceData.oSVersion
        )
    }

    private fun startNextPage() {
        // Sets ScanActivity's shared tab index to the QR position and enables its key listener
        // before that activity starts.
        ScanActivity.actualTabIndex = ScanFragmentPositions.QR.value
        ScanActivity.enableKeyListener = true

        // Open Scan Activity
        val intent = Intent(this, ScanActivity::class.java)
        // NEW_TASK with CLEAR_TASK makes the scan screen the root of a fresh task and removes this
        // task's activities, so Back cannot return to registration.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)

        // Close this activity
        finish()
    }

    /**
     * Both values are computed on every read through getters, not stored.
     */
    object RegistrationDeviceData {

        val deviceId: String get() {
            return Administration.deviceID
        }

        val oSVersion: String get(){
            // Builds text of the form "Android <release> (SDK <level>)" from the running system's
            // build fields.
            return "Android " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ")"
        }
    }

    private fun getVersionNumberText(): String{
        return UiUtils.getLoginAppVersionText()
    }
}
