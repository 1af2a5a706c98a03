package de.fenvora.conexoapplite.view.tagInfo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.fenvora.conexoapplite.R
import de.fenvora.conexoapplite.model.util.JournalHistoryEntry
import de.fenvora.conexoapplite.view.listViewAdapter.journalTab.ComponentLocationListViewJournalAdapter
import de.fenvora.conexoapplite.view.util.ComponentLocationInfoUtil

class TabFragmentTagInfoJournal : TabFragmentTagInfoUtils() {
    private var listView: RecyclerView? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val v: View  = inflater.inflate(
            R.layout.component_location_tab_fragment_journal,
            container,
            false
        )

        // Stays 0 unless history returns entries, which makes the empty placeholder visible.
        var journalValues = 0

        //Get information from parent
        getExtras()

        if (this.taggedLocation?.history != null) {
            // Requests historySize entries starting at offset 0, i.e. the whole history.
            val journalEntries: Array<JournalHistoryEntry>? = this.taggedLocation!!.history!!
                .getHistory(this.taggedLocation!!.history!!.historySize, 0)

            if (journalEntries != null && journalEntries.isNotEmpty()) {
                journalValues = journalEntries.size
                // Sorted in place in descending order before it reaches the adapter, so the
                // adapter shows that order.
                journalEntries.sortDescending()

                // listView is only set when there are entries; with an empty history it remains
                // null and the footer and click setup become no-ops.
                listView = v.findViewById(R.id.ComponentLocationJournalListView)
                //setLayoutManager, LayoutManager is independent from data source itself, which itself holds just the data set
                val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

                val adapter =
                    ComponentLocationListViewJournalAdapter(context!!, journalEntries, false)

                listView?.setHasFixedSize(true)
                listView?.layoutManager = layoutManager
                listView?.adapter = adapter
            }
        }

        // The listener is attached after the list lookup so it binds to the found view.
        showNoDataAvailableText(v, journalValues, R.id.TaggedLocationJournalTabNoDataAvialable)
        //Init footer listener after listView was initialised
        initFooterScrollListener()
        //Initialize footer
        updateActivityFooter()
        return v
    }

    override fun onResume() {
        // Re-enabled on every resume, before the superclass call; with no entries listView is null
        // here.
        enableJournalItemClickListener()
        super.onResume()
    }

    /**
     * Enable the click listener on the journal items
     */
    private fun enableJournalItemClickListener() {
        ComponentLocationInfoUtil.enableJournalItemClickListener(listView)
    }

    /**
     * Init the scroll listener to handle footer visibility.
     * Show the footer when the end of the list is reached.
     */
    private fun initFooterScrollListener() {
        val listener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // show the footer if we cannot scroll down anymore
                updateActivityFooter()
            }
        }

        listView?.clearOnScrollListeners()
        listView?.addOnScrollListener(listener)
    }

    override fun updateActivityFooter() {
        // show the footer if we cannot scroll down anymore
        val canScrollDown = listView?.canScrollVertically(1) ?: false
        TagInfoActivity.showFooter(!canScrollDown)
    }
}
