/*
 * Activity showing one tagged location. It reads the location and an optional state from the
 * intent, puts the location tree into the toolbar and fills a two-page pager with tabs. The state
 * popup comes last. A static weak reference to the instance in front lets its tabs toggle the
 * footer without keeping the activity alive.
 */
package de.fenvora.conexoapplite.view.tagInfo

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import de.fenvora.conexoapplite.R
import de.fenvora.conexoapplite.controller.handler.InfoState
import de.fenvora.conexoapplite.model.location.TaggedLocation
import de.fenvora.conexoapplite.view.util.ActivityUtilClass
import de.fenvora.conexoapplite.view.util.ComponentLocationInfoUtil
import de.fenvora.conexoapplite.view.util.CustomFloatingActionsMenu
import java.lang.ref.WeakReference

/**
 * Shows the tagged location of the intent extra "location" in the tabs info and journal; the
 * toolbar holds its name within its location hierarchy.
 */
class TagInfoActivity : ActivityUtilClass() {

    companion object {
        /**
         * The screen in front; its tabs call showFooter without a reference to it.
         */
        private var current: WeakReference<TagInfoActivity>? = null

        fun showFooter(show: Boolean) {
            // Does nothing when no instance has been created yet or the referenced one has been
            // garbage collected.
            current?.get()?.showFooter(show)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set here and again in onResume, so the reference follows whichever instance came to the
        // front last.
        current = WeakReference(this)
        setContentView(R.layout.activity_tag_info)

        val toolbar = findViewById<Toolbar>(R.id.productLocationtoolbarBack)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)

        findViewById<CustomFloatingActionsMenu>(R.id.FloatingActionBarMenu).initActionMenu(this)
        activityFooter = findViewById(R.id.conexo_activity_footer)

        // A missing or wrongly typed extra falls back to an empty TaggedLocation instead of
        // failing.
        val taggedLocation = intent.getSerializableExtra("location") as? TaggedLocation ?: TaggedLocation()
        // Passes true unconditionally for the built-in flag, where ComponentInfoActivity derives
        // it from the last install action.
        ComponentLocationInfoUtil.showStatusLocationTreeInToolbar(toolbar, this,
            ComponentLocationInfoUtil.InfoViewType.TaggedLocationInfo, true, taggedLocation)

        val viewPager = findViewById<ViewPager>(R.id.info_pager)
        // The page count 2 must match the two tab titles set below. Past it getTabAt returns null,
        // and the safe call skips the title.
        viewPager.adapter = PageAdapterTagInfo(supportFragmentManager, 2, taggedLocation)
        val tabs = findViewById<TabLayout>(R.id.info_tab_layout)
        tabs.setupWithViewPager(viewPager)
        tabs.getTabAt(0)?.setText(R.string.TaggedLocation_Info_Tab_Info)
        tabs.getTabAt(1)?.setText(R.string.TaggedLocation_Info_Tab_Journal)

        // A missing or wrongly typed state extra passes null to the popup helper.
        ComponentLocationInfoUtil.showInfoStatePopup(this, intent.getSerializableExtra("state") as? InfoState)
    }

    override fun onResume() {
        super.onResume()
        current = WeakReference(this)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
