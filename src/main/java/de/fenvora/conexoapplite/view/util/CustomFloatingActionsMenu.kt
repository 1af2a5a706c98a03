/*
 * Extends the library's floating actions menu and, once the host activity calls initActionMenu,
 * looks up its action buttons and a full-screen background overlay in that activity's layout.
 * Those buttons open ScanActivity on a chosen tab, open SettingsActivity, or log out, and each one
 * collapses the menu afterwards. Expanding shows the overlay and runs the caller's expand
 * callback; collapsing hides it and runs the collapse callback. Tapping the visible overlay
 * collapses the menu. The button fields are lateinit and are set only by initActionMenu, so
 * nothing may touch them before that call.
 */
package de.fenvora.conexoapplite.view.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.getbase.floatingactionbutton.AddFloatingActionButton
import com.getbase.floatingactionbutton.FloatingActionsMenu

import de.fenvora.conexoapplite.R
import de.fenvora.conexoapplite.customization.LoginSettings
import de.fenvora.conexoapplite.customization.NfcSettings
import de.fenvora.conexoapplite.view.scan.ScanActivity
import de.fenvora.conexoapplite.view.scan.ScanFragmentPositions
import de.fenvora.conexoapplite.view.settings.SettingsActivity

/** Verwaltung des erweiterten Buttons auf der untern rechten Bildschirmseite */
class CustomFloatingActionsMenu : FloatingActionsMenu {

    private lateinit var functionAtExpandMenu: () -> Unit
    private lateinit var functionAtCollapseMenu: () -> Unit

    /**
     * The single-context constructor serves creation in code; the AttributeSet variants are the
     * ones layout inflation uses.
     */
    constructor(context: Context): super(context)
    constructor(context: Context, attrs: AttributeSet): super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle:Int): super(context, attrs, defStyle)

    /** Action-Buttons initialisieren
     * In allen Activity-Klassen, die dieses Element nutzen soll auzurufen */
    fun initActionMenu(activity: Activity,
                       functionAtExpandMenu: () -> Unit = {},
                       functionAtCollapseMenu: () -> Unit = {}) {
        this.functionAtExpandMenu = functionAtExpandMenu
        this.functionAtCollapseMenu = functionAtCollapseMenu

        editMenuIcon()
        // Must run before the visibility checks and setItemsOnClickListener below, since those
        // read the lateinit fields and would throw UninitializedPropertyAccessException otherwise.
        initActionButtons(activity)
        initFloatingActionBackground(activity, functionAtExpandMenu, functionAtCollapseMenu)
        // Buttons für ScanActivity ausblenden, da diese sich hierin wiederfindet
        if (activity.javaClass == ScanActivity::class.java) {
            buttonScanRfid.visibility = View.GONE
            buttonScanQr.visibility = View.GONE
            buttonScanNfc.visibility = View.GONE
        }
        // Nfc-Scan-Button ausblenden, falls nicht vorhanden
        if ( ! NfcSettings.useNfcScan){
            // Applies on every screen, so in ScanActivity the NFC button is simply hidden a second
            // time.
            buttonScanNfc.visibility = View.GONE
        }
        if (!LoginSettings.useLoginScreen){
            buttonLogout.visibility = View.GONE
        }
        // Listeners are also attached to hidden buttons; a GONE view receives no clicks, so they
        // stay inactive.
        setItemsOnClickListener(activity)
    }

    /** Hintergrund des Aktionsbuttonmenüs anpassen */
    private fun initFloatingActionBackground(
        activity: Activity,
        functionAtExpandMenu: () -> Unit,
        functionAtCollapseMenu: () -> Unit
    ) {
        // Registers the overlay tap before the update listener, so the overlay can close the menu
        // as soon as it is first shown.
        setBackgroundClickListener(floatingButtonBackgound)
        // The callbacks come from this method's parameters, which are the same lambdas
        // initActionMenu received.
        setOnFloatingActionsMenuUpdateListener(object : FloatingActionsMenu.OnFloatingActionsMenuUpdateListener {
            override fun onMenuExpanded() {
                showFloatingMenuScreenBackground(floatingButtonBackgound, true)
                functionAtExpandMenu()
            }

            override fun onMenuCollapsed() {
                showFloatingMenuScreenBackground(floatingButtonBackgound, false)
                functionAtCollapseMenu()
            }
        })
    }


    /** Den Hintergrund des erweiterten Buttons entweder ausblenden oder einblenden */
    private fun showFloatingMenuScreenBackground(background: LinearLayout?, visible: Boolean) {
        // With a null layout the call does nothing, and the menu still expands and collapses
        // without an overlay.
        if (background != null) {
            background.visibility = if(visible) View.VISIBLE else View.GONE
        }
    }

    /** Den Hintergrund des erweiterten Buttons anklickbar machen */
    private fun setBackgroundClickListener(background: LinearLayout?) {
        background?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The visibility guard ensures collapse is only requested while the overlay is
                // shown, that is, while the menu is expanded.
                if (v.visibility == View.VISIBLE) {
                    collapse()
                }
            }
        })
    }

    /** Den Hamburger-Button im Bild so positionieren, dass er nicht abgeschnitten wird und farblich anpassen */
    private fun editMenuIcon() {
        // Takes the first AddFloatingActionButton child; if there is none, the icon is left
        // unchanged.
        var iconButton: AddFloatingActionButton? = null
        for (i in 0 until this.childCount) {
            val child = this.getChildAt(i)
            if (child is AddFloatingActionButton) {
                iconButton = child
                break
            }
        }
        if (iconButton != null) {
            // Zero elevation removes the system shadow under the toggle button.
            iconButton.elevation = 0F
            val offset = calculateImageOffset()
            // Shifts the content up while keeping the total padding: with offset 3 px, top 10 and
            // bottom 10 become 7 and 13.
            iconButton.setPadding(
                iconButton.paddingLeft, iconButton.paddingTop - offset, iconButton.paddingRight, iconButton.paddingBottom + offset)
            iconButton.let {
                UiImageViewUtils.setDrawableInImageButton(context, it, R.drawable.enso_transparent2)
                // SRC_ATOP paints the color only where the drawable has pixels, keeping its
                // transparent areas.
                it.setColorFilter(
                    ContextCompat.getColor(context, R.color.FloatingActionMenuIconColor),
                    PorterDuff.Mode.SRC_ATOP)
            }
        }
    }

    /** Den Offset der Ecke des Buttons zurückgeben */
    private fun calculateImageOffset(): Int {
        // toInt truncates the pixel dimension, so 4.8 becomes 4.
        return resources.getDimension(R.dimen.fab_shadow_offset).toInt()
    }

    private fun initActionButtons(activity: Activity) {
        // Each lookup throws if the activity layout lacks the id or holds another view type, so
        // every using activity must include all six views.
        buttonScanRfid = activity.findViewById(R.id.FloatingActionButtonScanRfid)
        buttonScanQr = activity.findViewById(R.id.FloatingActionButtonScanQR)
        buttonScanNfc = activity.findViewById(R.id.FloatingActionButtonScanNfc)
        buttonSettings = activity.findViewById(R.id.FloatingActionButtonSettings)
        buttonLogout = activity.findViewById(R.id.FloatingActionButtonLogout)
        floatingButtonBackgound = activity.findViewById(R.id.FloatingActionBarScreenBackground)
    }

    /** Aktionswert welche bei den Buttons ausgeführt werden */
    private fun setItemsOnClickListener(activity: Activity){
        // Every scan button launches a new ScanActivity and then collapses, which also hides the
        // overlay and runs the collapse callback.
        buttonScanRfid.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(activity, ScanActivity::class.java)
                // Static fields are written before startActivity so ScanActivity reads them on
                // creation; the RFID tab is the only one that enables the key listener.
                ScanActivity.actualTabIndex = ScanFragmentPositions.RFID.value
                ScanActivity.enableKeyListener = true
                activity.startActivity(intent)
                collapse()
            }
        })

        buttonScanQr.setOnClickListener(object :View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(activity, ScanActivity::class.java)
                ScanActivity.actualTabIndex = ScanFragmentPositions.QR.value
                // The static flag outlives a launch, so each non-RFID button resets it to false;
                // otherwise a previous RFID launch would leave the key listener on.
                ScanActivity.enableKeyListener = false
                activity.startActivity(intent)
                collapse()
            }
        })


        buttonScanNfc.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(activity, ScanActivity::class.java)
                ScanActivity.actualTabIndex = ScanFragmentPositions.NFC.value
                ScanActivity.enableKeyListener = false
                activity.startActivity(intent)
                collapse()
            }
        })

        buttonSettings.setOnClickListener(object  : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(activity, SettingsActivity::class.java)
                activity.startActivity(intent)
                collapse()
            }
        })



            buttonLogout.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Collapses after logout so the overlay is hidden and the collapse callback
                    // still runs.
                    UiUtils.logoutFromApp(activity)
                    collapse()
                }
            })

    }

    /**
     * All six fields are assigned together in initActionButtons.
     */
    private lateinit var floatingButtonBackgound: LinearLayout
    private lateinit var buttonScanRfid: CustomFloatingActionButton
    private lateinit var buttonScanQr: CustomFloatingActionButton
    private lateinit var buttonScanNfc: CustomFloatingActionButton
    private lateinit var buttonSettings: CustomFloatingActionButton
    private lateinit var buttonLogout: CustomFloatingActionButton

}
