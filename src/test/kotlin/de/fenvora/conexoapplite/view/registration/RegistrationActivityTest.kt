/*
 * Robolectric tests for RegistrationActivity, checked through the registrations the fake portal
 * records and through the "still_registered" preference. setUp logs in as the demo user, fixes the
 * device ID, marks the device as not registered and builds the screen. Tests then fill the
 * company, email and name fields and submit with the button or the Enter key. A valid submission
 * must send exactly one record and open the scan screen. Invalid input and portal errors must
 * leave the flag false and keep the screen.
 */
package de.fenvora.conexoapplite.view.registration

import android.content.Intent
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import de.fenvora.conexoapplite.R
import de.fenvora.conexoapplite.controller.admin.Administration
import de.fenvora.conexoapplite.loginAsDemo
import de.fenvora.conexoapplite.message
import de.fenvora.conexoapplite.portal
import de.fenvora.conexoapplite.prefs
import de.fenvora.conexoapplite.view.scan.ScanActivity
import de.fenvora.conexoapplite.startedFrom
import de.fenvora.conexoapplite.waitForDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class RegistrationActivityTest {

    private lateinit var screen: ActivityController<RegistrationActivity>
    private lateinit var activity: RegistrationActivity

    @Before
    fun setUp() {
        portal.reset()
        loginAsDemo()
        // A fixed device ID, so the first test can compare it with the one the portal received.
        Administration.deviceID = "a1b2c3d4e5f60718"
        // The flag starts false in every test, so any test that finds it true knows the
        // registration set it.
        prefs().edit().putBoolean("still_registered", false).commit()
        screen = Robolectric.buildActivity(RegistrationActivity::class.java).setup()
        activity = screen.get()
    }

    /**
     * Only fills the fields. register() additionally taps the button, while one test submits with
     * Enter instead.
     */
    private fun fill(company: String, email: String, name: String) {
        activity.findViewById<AppCompatEditText>(R.id.registerCompanyName).setText(company)
        activity.findViewById<AppCompatEditText>(R.id.registerEmail).setText(email)
        activity.findViewById<AppCompatEditText>(R.id.registerUserName).setText(name)
    }

    private fun register(company: String, email: String, name: String) {
        fill(company, email, name)
        activity.findViewById<View>(R.id.registerButtonRegister).performClick()
    }

    @Test
    fun registrationIsSentAndOpensScanScreen() {
        register("Fenvora Service", "max.muster@example.com", "Max Muster")
        val next = startedFrom(activity, ScanActivity::class.java, "the scan screen")
        // FLAG_ACTIVITY_CLEAR_TASK clears the existing task, so registration and login are no
        // longer on the back stack behind the scan screen.
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(prefs().getBoolean("still_registered", false))
        val sent = portal.registrations.single()
        assertEquals("Fenvora Service", sent.company)
        assertEquals("max.muster@example.com", sent.email)
        assertEquals("Max Muster", sent.name)
        assertEquals("a1b2c3d4e5f60718", sent.deviceId)
    }

    @Test
    fun enterInTheNameFieldRegistersOnce() {
        fill("Fenvora Service", "max.muster@example.com", "Max Muster")
        val name = activity.findViewById<AppCompatEditText>(R.id.registerUserName)
        // Sends both the down and the up event of Enter, as a real key press would.
        for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) name.dispatchKeyEvent(KeyEvent(action, KeyEvent.KEYCODE_ENTER))
        startedFrom(activity, ScanActivity::class.java, "the scan screen")
        // The pause gives a possible second submission, for example one triggered by the up event,
        // time to reach the portal before the count is checked.
        Thread.sleep(500)
        assertEquals(1, portal.registrations.size)
    }

    @Test
    fun invalidEmailShowsErrorAndSendsNothing() {
        // "(at)" instead of "@" makes the address invalid. The form is rejected locally, and the
        // flag stays false.
        register("Fenvora Service", "max.muster(at)example", "Max Muster")
        val dialog = waitForDialog()
        assertEquals(activity.getString(R.string.Register_ErrorNoCorrectEmail_Text), dialog.message())
        assertEquals(0, portal.registrations.size)
        assertFalse(prefs().getBoolean("still_registered", false))
    }

    @Test
    fun portalErrorShowsReasonAndKeepsScreen() {
        // Makes the portal's registration endpoint answer 500. The finally block clears this even
        // when an assertion fails.
        portal.forceStatus("/exchangelite/provideUserData", 500)
        try {
            register("Fenvora Service", "max.muster@example.com", "Max Muster")
            val dialog = waitForDialog()
            assertEquals(activity.getString(R.string.CONTACT_ADMIN), dialog.message())
            assertFalse(prefs().getBoolean("still_registered", false))
            assertEquals(null, shadowOf(activity).peekNextStartedActivity())

            // After the error dialog is dismissed, a pause/resume cycle must not bring it back.
            dialog.dismiss()
            screen.pause().resume()
            ShadowLooper.idleMainLooper()
            assertFalse(ShadowDialog.getLatestDialog().isShowing)
        } finally {
            portal.clearForcedStatus()
        }
    }

    @Test
    fun privacyLinkOpensPolicyUrl() {
        activity.findViewById<TextView>(R.id.registerPrivacyPolicyLink).performClick()
        // The privacy link starts an ACTION_VIEW intent for the policy URL string resource.
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(Uri.parse(activity.getString(R.string.Register_PrivacyPolicy_Url)), view.data)
    }
}
