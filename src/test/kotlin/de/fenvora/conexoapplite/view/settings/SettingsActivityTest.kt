/*
 * Checks in Robolectric that the settings screen shows fixed software and build version texts and
 * that its privacy switch stores the opposite of its checked state under "firebase" in
 * "conexoLitePrefs", with a toast after switching analytics off.
 */
package de.fenvora.conexoapplite.view.settings

import android.content.Context
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import de.fenvora.conexoapplite.App
import de.fenvora.conexoapplite.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {

    @Test
    fun showsBuildInfoAndSwitchesAnalytics() {
        val app = RuntimeEnvironment.getApplication() as App
        // Firebase is initialised on the App before the activity is built, so the screen is set up
        // with it in place.
        app.initialisateFirebase()
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

        assertEquals("V1.2.1", activity.findViewById<TextView>(R.id.settings_about_software_version).text.toString())
        // Both texts are fixed expected values, so this test must change whenever the version name
        // or build number changes.
        assertEquals("181 (02295dfc)", activity.findViewById<TextView>(R.id.settings_about_build_version).text.toString())

        val prefs = app.getSharedPreferences("conexoLitePrefs", Context.MODE_PRIVATE)
        val switch = activity.findViewById<SwitchCompat>(R.id.Settings_Privacy_Switch_Activate_Google)
        // analytics is on by default, so the privacy switch starts off
        assertFalse(switch.isChecked)

        switch.performClick()
        // Runs whatever the click posted to the main thread before the preferences and the latest
        // toast are read.
        ShadowLooper.idleMainLooper()
        // The default of true means a missing key fails this check, so the click must have stored
        // false itself.
        assertFalse(prefs.getBoolean("firebase", true))
        assertEquals(app.getString(R.string.Settings_Privacy_Change_At_Next_App_Start), ShadowToast.getTextOfLatestToast())

        switch.performClick()
        // Here the default is false, so only an explicitly stored true passes.
        assertTrue(prefs.getBoolean("firebase", false))
    }
}
