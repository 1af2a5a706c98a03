/*
 * Builds the settings screen: a toolbar with an up arrow, a privacy switch for Firebase, the app's
 * build details and a footer that appears once the content is scrolled to its end. The switch is
 * inverted: checked means Firebase is off. A click on the switch reads its new state, saves it to
 * shared preferences and then acts on it at once. Turning Firebase on activates it immediately,
 * while turning it off only shows a notice for the next start. The footer is updated after the
 * first layout and again on every scroll.
 */
package de.fenvora.conexoapplite.view.settings

import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import de.fenvora.conexoapplite.App
import de.fenvora.conexoapplite.R
import de.fenvora.conexoapplite.controller.util.FirebaseController
import de.fenvora.conexoapplite.view.util.ActivityFooterUtils
import de.fenvora.conexoapplite.view.util.ActivityUtilClass
import de.fenvora.conexoapplite.view.util.UiUtils

class SettingsActivity : ActivityUtilClass() {
    /**
     * Read by the footer logic; if the layout lacks this id it stays null and the footer is shown.
     */
    private var scrollView: NestedScrollView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        val toolbar = findViewById<Toolbar>(de.fenvora.conexoapplite.braneto.R.id.toolbar)
        setSupportActionBar(toolbar)
        // Safe to force-unwrap only because setSupportActionBar was called on the line above.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        scrollView = findViewById(R.id.settings_content_scrollview)
        // Fills the inherited footer field before any call to updateActivityFooter can use it.
        activityFooter = findViewById<ActivityFooterUtils>(R.id.conexo_activity_footer)
        val firebaseSwitch =
            findViewById<SwitchCompat>(R.id.Settings_Privacy_Switch_Activate_Google)
        val isFirebase = FirebaseController.isFireBaseEnabled()
        // Inverted on purpose: when Firebase is enabled the switch starts unchecked, and when it
        // is disabled the switch starts checked.
        firebaseSwitch.isChecked = !isFirebase
        // A click listener rather than a checked-change listener, so the programmatic isChecked
        // above does not trigger a save; by click time the switch has already toggled.
        firebaseSwitch.setOnClickListener { this.setSettingFirebase() }
        setBuildInfoInUi()
        initFooterScrollListener()
        // Posted so the check runs after layout, when the scroll view knows its content height.
        scrollView?.post { this.updateActivityFooter() }
    }

    private fun initFooterScrollListener() {
        scrollView?.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { view, scrollX, scrollY, oldScrollX, oldScrollY ->
            // show the footer if we cannot scroll down anymore
            updateActivityFooter()
        })
    }

    fun updateActivityFooter() {
        // Direction 1 means downward; a null view counts as not scrollable, which shows the
        // footer.
        val canScrollDown = scrollView?.canScrollVertically(1) ?: false
        showFooter(!canScrollDown)
    }

    private fun setBuildInfoInUi() {
        val versionName: String = UiUtils.getAppVersionName()
        val versionNumber: Int = UiUtils.getAppVersionNumber()
        val versionHash: String = UiUtils.getAppGitHash()
        val buildDate: String = UiUtils.getAppBuildDate()
        // For example, number 42 with hash abc123 gives "42 (abc123)".
        val versionBuild = "$versionNumber ($versionHash)"

        val softwareVersionTextView =
            findViewById<TextView>(R.id.settings_about_software_version)
        softwareVersionTextView.text = versionName
        val buildVersionTextView =
            findViewById<TextView>(R.id.settings_about_build_version)
        buildVersionTextView.text = versionBuild
        val buildDateTextView = findViewById<TextView>(R.id.settings_about_build_date)
        buildDateTextView.text = buildDate
    }

    private fun getActualStateFirebaseEnabledFromSwitch(): Boolean {
        val firebaseSwitch =
            findViewById<SwitchCompat>(R.id.Settings_Privacy_Switch_Activate_Google)
        // Reverses the switch again: checked returns false, meaning disabled.
        return !firebaseSwitch.isChecked
    }

    /**
     * Saves before applying, so the stored value is written even if enabling fails.
     */
    private fun setSettingFirebase() {
        val updatedSetting = getActualStateFirebaseEnabledFromSwitch()

        saveFirebaseSetting(updatedSetting)
        enableFirebase(updatedSetting)
    }

    private fun saveFirebaseSetting(isFirebaseEnabled: Boolean) {
        // Stored under key "firebase" in the private "conexoLitePrefs" file; apply updates memory
        // at once and writes to disk in the background.
        val sharedPreferences =
            getSharedPreferences(
                "conexoLitePrefs",
                MODE_PRIVATE
            )
        val editor = sharedPreferences.edit()
        editor.putBoolean("firebase", isFirebaseEnabled)
        editor.apply()
    }

    private fun enableFirebase(isFirebaseEnabled: Boolean) {
        // Only enabling acts right away; disabling is just persisted here.
        if (isFirebaseEnabled) {
            val context = App.applicationContext()
            context.activateFirebase(true)
        } else {
            //  Let user know that the change takes effect at the next app start
            showNextAppStartPopop()
        }
    }

    private fun showNextAppStartPopop() {
        Toast.makeText(
            this,
            getText(R.string.Settings_Privacy_Change_At_Next_App_Start),
            Toast.LENGTH_SHORT
        ).show()
    }

    override fun onSupportNavigateUp(): Boolean {
        // The up arrow behaves like back; returning true marks the navigation as handled.
        onBackPressed()
        return true
    }
}
