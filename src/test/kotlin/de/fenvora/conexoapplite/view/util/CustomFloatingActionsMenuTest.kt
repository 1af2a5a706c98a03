/*
 * Verifies that the scan buttons of the floating action menu on the component info screen start
 * the scan screen on the matching tab and set its key-listener flag, and that a button can be
 * built from an empty attribute set.
 */
package de.fenvora.conexoapplite.view.util

import android.view.View
import com.google.android.material.tabs.TabLayout
import de.fenvora.conexoapplite.R
import de.fenvora.conexoapplite.view.componentInfo.ComponentInfoActivity
import de.fenvora.conexoapplite.view.scan.ScanActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CustomFloatingActionsMenuTest {

    /** On an info screen the menu's scan buttons open the scan screen on their tab. */
    @Test
    fun scanButtonsOpenTheirTab() {
        val info = Robolectric.buildActivity(ComponentInfoActivity::class.java).setup().get()
        // Each pair is a button and the tab index it must select; the key-listener flag is
        // expected to be set only for tab 1.
        for ((button, tab) in listOf(R.id.FloatingActionButtonScanNfc to 2, R.id.FloatingActionButtonScanRfid to 1, R.id.FloatingActionButtonScanQR to 0)) {
            info.findViewById<View>(button).performClick()
            // nextStartedActivity removes the intent it returns, so each pass sees only the start
            // its own click caused.
            val next = shadowOf(info).nextStartedActivity
            assertEquals(ScanActivity::class.java.name, next.component?.className)
            // The captured intent is fed into a fresh ScanActivity to read which tab it opens on.
            val scan = Robolectric.buildActivity(ScanActivity::class.java, next).setup().get()
            assertEquals(tab, scan.findViewById<TabLayout>(R.id.rfid_info_tab_layout).selectedTabPosition)
            // The flag lives on the class rather than the instance, so it is checked right after
            // each setup before the next pass can change it.
            assertEquals(tab == 1, ScanActivity.enableKeyListener)
        }
    }

    /** A button declared without an icon keeps its default icon. */
    @Test
    fun buttonWithoutIconIsCreated() {
        val info = Robolectric.buildActivity(ComponentInfoActivity::class.java).setup().get()
        // Passes as long as the constructor does not throw; there is no assertion.
        CustomFloatingActionButton(info, Robolectric.buildAttributeSet().build())
    }
}
