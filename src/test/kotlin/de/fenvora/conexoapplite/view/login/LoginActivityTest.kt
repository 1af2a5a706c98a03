/*
 * Robolectric tests for LoginActivity against the fake portal, covering typed and remembered
 * logins, validation, refusals and logout. setUp clears the static authentication and portal
 * version in Administration and marks the device as registered, so that a successful login leads
 * to the scan screen. typeAndLogin fills the URL, user and password fields, sets the remember
 * switch and taps the login button. Each test then checks which activity was started, which dialog
 * appeared and what ended up in Administration and the shared preferences.
 */
package de.fenvora.conexoapplite.view.login

import android.widget.Button
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.SwitchCompat
import de.fenvora.conexoapplite.R
import de.fenvora.conexoapplite.controller.admin.Administration
import de.fenvora.conexoapplite.controller.connection.model.PortalVersion
import de.fenvora.conexoapplite.message
import de.fenvora.conexoapplite.portal
import de.fenvora.conexoapplite.prefs
import de.fenvora.conexoapplite.startedFrom
import de.fenvora.conexoapplite.title
import de.fenvora.conexoapplite.view.registration.RegistrationActivity
import de.fenvora.conexoapplite.view.scan.ScanActivity
import de.fenvora.conexoapplite.waitForDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    /**
     * The portal address is typed without its scheme, as a user would enter it in the URL field.
     */
    private val host = portal.baseUrl.removePrefix("https://")

    @Before
    fun setUp() {
        portal.reset()
        // Administration keeps its state in statics, which outlive a single test, so setUp resets
        // them each time.
        Administration.authentification = null
        Administration.portalVersion = PortalVersion.UNKNOWN
        // commit() writes synchronously, so the flag is in place before the activity reads it in
        // setup.
        prefs().edit().putBoolean("still_registered", true).commit()
    }

    private fun start(): ActivityController<LoginActivity> = Robolectric.buildActivity(LoginActivity::class.java).setup()

    private fun typeAndLogin(activity: LoginActivity, url: String, user: String, pw: String, remember: Boolean = false) {
        activity.findViewById<AppCompatEditText>(R.id.loginPortalURL).setText(url)
        activity.findViewById<AppCompatEditText>(R.id.loginUserName).setText(user)
        activity.findViewById<AppCompatEditText>(R.id.loginPassword).setText(pw)
        activity.findViewById<SwitchCompat>(R.id.loginRememeberLoginData).isChecked = remember
        activity.findViewById<Button>(R.id.loginButtonLogin).performClick()
    }

    @Test
    fun typedLoginReachesScanScreen() {
        // Switches the fake portal to its V1 behaviour, and the login must then detect and store
        // PORTAL_V1.
        portal.usePortalV1()
        val activity = start().get()
        typeAndLogin(activity, host, "Demo", "demo")
        startedFrom(activity, ScanActivity::class.java, "the scan screen")
        assertNotNull(Administration.authentification?.tokenValue)
        assertEquals(PortalVersion.PORTAL_V1, Administration.portalVersion)
        // The user was typed as "Demo" but is stored as "demo".
        assertEquals("demo", Administration.user)
    }

    @Test
    fun loginAfterReturningToTheScreenOpensTheScanScreenOnce() {
        val screen = start()
        // Two pause/resume cycles before the login must not cause extra scan screens to be
        // started.
        repeat(2) { screen.pause().resume() }
        typeAndLogin(screen.get(), host, "demo", "demo")
        startedFrom(screen.get(), ScanActivity::class.java, "the scan screen")
        // After startedFrom has consumed the first start, idling the looper flushes any queued
        // work. The queue of started activities must then be empty.
        ShadowLooper.idleMainLooper()
        assertEquals(null, shadowOf(screen.get()).peekNextStartedActivity())
    }

    @Test
    fun firstLoginOfDeviceOpensRegistration() {
        // With the flag false, the same successful login must lead to registration instead of the
        // scan screen.
        prefs().edit().putBoolean("still_registered", false).commit()
        val activity = start().get()
        typeAndLogin(activity, host, "demo", "demo")
        startedFrom(activity, RegistrationActivity::class.java)
    }

    @Test
    fun emptyFieldsNameEachMissingField() {
        val activity = start().get()
        typeAndLogin(activity, "", "", "")
        val text = waitForDialog().message()
        // One dialog must name all three missing fields at once, and nothing may reach the portal.
        for (id in listOf(R.string.Login_No_Portal_URL_Message, R.string.Login_No_Username_Message, R.string.Login_No_Password_Message))
            assertTrue(text, text.contains(activity.getString(id)))
        assertEquals(0, portal.requests.size)
    }

    @Test
    fun wrongPasswordShowsUnauthorized() {
        val activity = start().get()
        typeAndLogin(activity, host, "demo", "wrong")
        val dialog = waitForDialog()
        assertTrue(dialog.message().contains(activity.getString(R.string.CHECK_LOGIN_DATA)))
        // A refused password must leave no authentication behind.
        assertEquals(null, Administration.authentification)
    }

    @Test
    fun userWithoutRoleIsRefused() {
        val activity = start().get()
        // The "viewer" account logs in but lacks the required role. It gets a titled refusal, and
        // no screen is opened.
        typeAndLogin(activity, host, "viewer", "viewer")
        assertEquals(activity.getString(R.string.Portal_Connection_Error_Message_Missing_Role_EXCANGELITEDATA), waitForDialog().title())
        assertEquals(null, shadowOf(activity).peekNextStartedActivity())
    }

    @Test
    fun rememberedLoginIsUsedAtNextStartAndLogoutClearsIt() {
        val first = start().get()
        // With the remember switch on, the login data is kept in the preferences.
        typeAndLogin(first, host, "demo", "demo", remember = true)
        startedFrom(first, ScanActivity::class.java, "the scan screen")
        assertEquals("demo", prefs().getString("username", ""))

        // Clearing the static authentication forces the second start to log in from the stored
        // preferences on its own.
        Administration.authentification = null
        val second = start().get()
        startedFrom(second, ScanActivity::class.java, "the scan screen")
        assertNotNull(Administration.authentification)

        val scan = Robolectric.buildActivity(ScanActivity::class.java).setup().get()
        // Logout must turn auto-login off, blank the stored password and return to the login
        // screen. The default of true in getBoolean shows that false was written explicitly.
        de.fenvora.conexoapplite.view.util.UiUtils.logoutFromApp(scan)
        assertFalse(prefs().getBoolean("auto_login", true))
        assertEquals("", prefs().getString("password", null))
        assertEquals(LoginActivity::class.java.name, shadowOf(scan).nextStartedActivity.component?.className)
    }
}
