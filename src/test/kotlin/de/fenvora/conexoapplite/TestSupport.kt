package de.fenvora.conexoapplite

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.Context
import android.widget.TextView
import de.fenvora.conexoapplite.controller.admin.Administration
import de.fenvora.conexoapplite.controller.connection.model.PortalVersion
import de.fenvora.portal.PortalInstance
import de.fenvora.portal.PortalServer
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** The portal replacement on this machine, started once per test JVM. */
val portal: PortalInstance by lazy { PortalServer.start() }

/** Runs the main looper until the condition holds; background tasks run meanwhile. */
fun waitFor(what: String, timeoutMs: Long = 30000, condition: () -> Boolean) {
    // The deadline is checked after the condition, so a condition that holds right at the deadline
    // still passes.
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        // Idling runs what background tasks posted to the main looper; without it their callbacks
        // would never run on the test thread.
        ShadowLooper.idleMainLooper()
        if (condition()) return
        if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
        // The short pause gives background threads time between checks.
        Thread.sleep(20)
    }
}

/** The message of the latest dialog, once one is shown. */
fun waitForDialog(): AlertDialog {
    waitFor("a dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
    // The cast fails if the latest dialog is not an AlertDialog.
    return ShadowDialog.getLatestDialog() as AlertDialog
}

fun AlertDialog.message(): String = findViewById<TextView>(android.R.id.message).text.toString()

fun AlertDialog.title(): String = shadowOf(this).title.toString()

/** Waits for the next activity [from] starts, which must be of class [expected], and returns its intent. */
fun startedFrom(from: Activity, expected: Class<out Activity>, what: String = "the next screen"): Intent {
    // peek leaves the intent in place; nextStartedActivity below consumes it, so a second call
    // waits for a further start.
    waitFor(what) { shadowOf(from).peekNextStartedActivity() != null }
    val intent = shadowOf(from).nextStartedActivity
    assertEquals(expected.name, intent.component?.className)
    return intent
}

fun prefs() = RuntimeEnvironment.getApplication().getSharedPreferences("conexoLitePrefs", Context.MODE_PRIVATE)

/** Logs in as the app does after LoginActivity (token, URL and portal version stored). */
fun loginAsDemo(version: PortalVersion = PortalVersion.PORTAL_V2) {
    Administration.portalURL = portal.baseUrl
    Administration.user = "demo"
    Administration.pw = "demo"
    // This is a real login request against the portal; its token is what later requests use.
    Administration.authentification = de.fenvora.conexoapplite.controller.connection.HttpsConnection.login(portal.baseUrl, "demo", "demo")
    Administration.portalVersion = version
}
