/*
 * Supplies the two tabs of the tag info pager: the info tab and the journal tab. Each tab is
 * reused from the fragment manager when it already holds one.
 */
package de.fenvora.conexoapplite.view.tagInfo

import android.os.Parcelable
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import de.fenvora.conexoapplite.model.location.TaggedLocation

class PageAdapterTagInfo(
    fm: FragmentManager,
    private var numOfTabs: Int,
    taggedLocation: TaggedLocation
) : FragmentPagerAdapter(
    fm,
    BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
) {
    private val infoTab: TabFragmentTagInfoInfo
    private val journalTab: TabFragmentTagInfoJournal
    val taggedLocation: TaggedLocation = taggedLocation

    init {
        // Reusing existing fragments avoids creating a second instance of a tab that is already
        // there.
        infoTab = fm.fragments.filterIsInstance<TabFragmentTagInfoInfo>().firstOrNull() ?: TabFragmentTagInfoInfo()
        journalTab = fm.fragments.filterIsInstance<TabFragmentTagInfoJournal>().firstOrNull()
            ?: TabFragmentTagInfoJournal()
    }

    override fun getItem(position: Int): Fragment {
        // Only position 1 is the journal; every other position, such as 0 or 2, returns the info
        // tab.
        return if (position == 1) {
            journalTab
        }
        else {
            infoTab
        }
    }

    override fun getCount(): Int {
        return numOfTabs
    }

    /**
     * Null means the pager saves no adapter state of its own.
     */
    override fun saveState(): Parcelable? {
        return null
    }

    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {}
}
