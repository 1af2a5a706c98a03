package de.fenvora.conexoapplite.view.componentInfo

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import de.fenvora.conexoapplite.R
import de.fenvora.conexoapplite.controller.handler.InfoState
import de.fenvora.conexoapplite.model.component.Component
import de.fenvora.conexoapplite.model.enums.ActionType
import de.fenvora.conexoapplite.view.util.ActivityUtilClass
import de.fenvora.conexoapplite.view.util.ComponentLocationInfoUtil
import de.fenvora.conexoapplite.view.util.CustomFloatingActionsMenu
import java.lang.ref.WeakReference

/**
 * Shows the component of the intent extra "component" in the tabs info, journal and documents.
 * The extra "state" tells whether a validation warning has to be shown.
 */
class ComponentInfoActivity : ActivityUtilClass() {

    companion object {
        /**
         * The screen in front; its tabs call showFooter without a reference to it.
         */
        private var current: WeakReference<ComponentInfoActivity>? = null

        fun showFooter(show: Boolean) {
            current?.get()?.showFooter(show)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set here and again in onResume, so showFooter from the tabs reaches this screen.
        current = WeakReference(this)
        setContentView(R.layout.activity_component_info)

        val toolbar = findViewById<Toolbar>(R.id.productLocationtoolbarBack)
        setSupportActionBar(toolbar)
        // supportActionBar is null until setSupportActionBar above; the !! relies on that order.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)

        findViewById<CustomFloatingActionsMenu>(R.id.FloatingActionBarMenu).initActionMenu(this)
        activityFooter = findViewById(R.id.conexo_activity_footer)

        // A missing or wrongly typed extra gives an empty Component, so the screen still opens.
        val component = intent.getSerializableExtra("component") as? Component ?: Component()
        // The last planned, install or uninstall action tells whether and where it is built in:
        // anything but an uninstall leaves it at that action's location.
        val lastInstall = component.lastInstallAction
        // An install at a tagged location gives true; an uninstall, no such action at all, or an
        // action without taggedLocation gives false.
        val isBuildIn = lastInstall != null && lastInstall.actionType != ActionType.UNINSTALL.name && lastInstall.taggedLocation != null
        ComponentLocationInfoUtil.showStatusLocationTreeInToolbar(toolbar, this,
            ComponentLocationInfoUtil.InfoViewType.ComponentInfo, isBuildIn, lastInstall?.taggedLocation)

        val viewPager = findViewById<ViewPager>(R.id.info_pager)
        // 3 must match the three tabs titled below.
        viewPager.adapter = PageAdapterComponentInfo(supportFragmentManager, 3, component)
        val tabs = findViewById<TabLayout>(R.id.info_tab_layout)
        tabs.setupWithViewPager(viewPager)
        // Titles are set after setupWithViewPager, which rebuilds the tabs from the adapter and
        // would drop earlier titles.
        tabs.getTabAt(0)?.setText(R.string.Component_Info_Tab_Info)
        tabs.getTabAt(1)?.setText(R.string.Component_Info_Tab_Journal)
        tabs.getTabAt(2)?.setText(R.string.Component_Info_Tab_Documents)

        // A missing state extra passes null.
        ComponentLocationInfoUtil.showInfoStatePopup(this, intent.getSerializableExtra("state") as? InfoState)
    }

    override fun onResume() {
        super.onResume()
        // Reset on resume: after another screen of this type was in front, current points to that
        // one or is cleared.
        current = WeakReference(this)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
