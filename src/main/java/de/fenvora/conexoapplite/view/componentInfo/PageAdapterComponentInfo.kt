/*
 * Pager adapter that serves the info, journal and document tab fragments by position. Tab
 * instances are resolved once at construction and handed out on every getItem call, which also
 * refreshes the activity footer for that tab. This adapter neither saves nor restores fragment
 * state.
 */
package de.fenvora.conexoapplite.view.componentInfo

import android.os.Parcelable
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import de.fenvora.conexoapplite.model.component.Component

class PageAdapterComponentInfo( fm: FragmentManager, private var mNumOfTabs: Int, val component: Component) : FragmentPagerAdapter (fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Paired with saveState returning null, so the pager keeps no fragment state across
     * recreation.
     */
    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {
        //do nothing, the fragment state is not restored
    }

    override fun saveState(): Parcelable? {
        return null
    }

    /**
     * Reuse tab fragments already attached to the fragment manager
     */
    private val infoTab: TabFragmentComponentInfo
    private val journalTab: TabFragmentComponentJournal
    private val docuTab: TabFragmentComponentDocument

    init {
        // Reuses a tab fragment the manager already holds, such as after recreation, instead of
        // adding a second instance.
        infoTab = fm.fragments.filterIsInstance<TabFragmentComponentInfo>().firstOrNull() ?: TabFragmentComponentInfo()
        journalTab = fm.fragments.filterIsInstance<TabFragmentComponentJournal>().firstOrNull() ?: TabFragmentComponentJournal()
        docuTab = fm.fragments.filterIsInstance<TabFragmentComponentDocument>().firstOrNull() ?: TabFragmentComponentDocument()
    }

    /**
     * Positions past 2 fall back to the info tab.
     */
    override fun getItem(position: Int): Fragment {
        val tabFragment = when (position) {
            0 -> infoTab
            1 -> journalTab
            2 -> docuTab
            else -> infoTab
        }
        tabFragment.updateActivityFooter()
        return tabFragment
    }

    override fun getCount(): Int {
        return mNumOfTabs
    }
}
