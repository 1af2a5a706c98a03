/*
 * Journal tab that shows the component's journal history newest first. onCreateView reads the
 * component from the intent, fetches every entry through getHistory, sorts the result by time
 * stamp descending and binds it to the RecyclerView. The scroll listener updates the footer, and
 * onResume enables item clicks on the list.
 */
package de.fenvora.conexoapplite.view.componentInfo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.fenvora.conexoapplite.R
import de.fenvora.conexoapplite.view.listViewAdapter.journalTab.ComponentLocationListViewJournalAdapter
import de.fenvora.conexoapplite.view.util.ComponentLocationInfoUtil

class TabFragmentComponentJournal : TabFragmentComponentUtils() {

    private var listView: RecyclerView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.component_location_tab_fragment_journal, container, false)

        getExtras();

        // The list view is bound before any data check, so the footer listener is attached even
        // when the journal is empty.
        listView = view.findViewById(R.id.ComponentLocationJournalListView)
        this.initFooterScrollListener()

        var journalAmount = 0
        this.component?.also { component ->
            val journal = component.journalHistory
            if (listView != null && journal != null) {
                // Requesting historySize entries from index 0 returns the whole history, or null
                // when it is empty.
                val journalEntries = journal.getHistory(journal.historySize, 0)
                if (journalEntries != null && journalEntries.isNotEmpty()) {
                    journalAmount = journalEntries.size
                    // getHistory returns a new array from copyOfRange, so this sort leaves the
                    // journal's own order unchanged.
                    journalEntries.sortDescending() //newest entry will have top position
                    val layoutManager = LinearLayoutManager(this.getContext(), RecyclerView.VERTICAL, false)
                    val listViewAdapter = ComponentLocationListViewJournalAdapter(this.getContext()!!, journalEntries)
                    listView!!.setHasFixedSize(true)
                    listView!!.layoutManager = layoutManager
                    listView!!.adapter = listViewAdapter
                }
            }
        }
        // journalAmount stays 0 if the component, journal or entries are missing, which shows the
        // no-data text.
        showNoDataAvailableText(view, journalAmount, R.id.ComponentJournalTabNoDataAvialable)

        this.updateActivityFooter()

        return view;
    }

    override fun onResume() {
        // Runs on every resume, before the base class resume.
        this.enableJournalItemClickListener()
        super.onResume()
    }

    private fun enableJournalItemClickListener() {
        ComponentLocationInfoUtil.enableJournalItemClickListener(this.listView)
    }

    private fun initFooterScrollListener() {
        val onScrolled = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                updateActivityFooter()
            }
        }

        listView?.clearOnScrollListeners()
        listView?.addOnScrollListener(onScrolled)
    }

    override fun updateActivityFooter() {
        // The footer shows when the list cannot scroll further down or when no list view was
        // found.
        val listViewFullScreen: Boolean = listView?.canScrollVertically(1) ?: false

        val tabFooterVisibility = !listViewFullScreen
        ComponentInfoActivity.showFooter(tabFooterVisibility)
    }
}
