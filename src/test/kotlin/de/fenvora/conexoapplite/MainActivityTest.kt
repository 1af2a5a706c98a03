/*
 * Starts the main activity under Robolectric after setting the device's secure Android ID. It then
 * checks that the activity copied that ID into Administration, started the login screen and
 * finished itself.
 */
package de.fenvora.conexoapplite

import android.provider.Settings
import org.robolectric.RuntimeEnvironment
import de.fenvora.conexoapplite.controller.admin.Administration
import de.fenvora.conexoapplite.view.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun launchStoresDeviceIdAndHandsOverToLogin() {
        // the app's start command (README): the portal replacement runs while the app starts
        assertTrue(portal.baseUrl.startsWith("https://localhost:"))
        val app = RuntimeEnvironment.getApplication()
        // Set before the activity is built, because the activity reads the ID while it starts.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        assertEquals("a1b2c3d4e5f60718", Administration.deviceID)
        // nextStartedActivity takes the intent off the shadow's queue, so this is the first screen
        // the activity started.
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component?.className)
        assertTrue(activity.isFinishing)
    }
}
