/*
 * Documents tab that lists the component's own documents together with its product's documents,
 * sorted by title. onCreateView reads the component from the activity intent, builds the list, and
 * only wires the RecyclerView when documents exist. A scroll listener keeps the activity footer
 * visible only while the list cannot scroll further down.
 */
package de.fenvora.conexoapplite.view.componentInfo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.fenvora.conexoapplite.R
import de.fenvora.conexoapplite.model.common.Document
import de.fenvora.conexoapplite.view.listViewAdapter.documentTab.ComponentLocationListViewDocumentAdapter

class TabFragmentComponentDocument : TabFragmentComponentUtils() {

    private var listView: RecyclerView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Must run before getDocumentList, which reads the component it sets.
        getExtras();

        val view = inflater.inflate(R.layout.component_location_tab_fragment_documentation, container, false)

        val documentList = getDocumentList()

        // If the list exists initialize the recyclerView with all documents
        if(documentList.isNotEmpty()) {
            listView = view.findViewById(R.id.ComponentLocationDocumentationListView)
            if (listView != null) {
                val layoutManager = LinearLayoutManager(this.getContext(), RecyclerView.VERTICAL, false)
                val listViewAdapter = ComponentLocationListViewDocumentAdapter(this.getContext()!!, documentList)

                listView!!.setHasFixedSize(true)
                listView!!.layoutManager = layoutManager
                listView!!.adapter = listViewAdapter
            }
        }

        // Shows the no-data text when the list is empty.
        showNoDataAvailableText(view, documentList.size, R.id.ComponentDocumentTabNoDataAvialable)

        // With no documents listView stays null, so no listener is attached and the footer is
        // always shown.
        this.initFooterScrollListener()
        this.updateActivityFooter()

        return view;
    }

    private fun initFooterScrollListener() {
        val onScrolled = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                updateActivityFooter()
            }
        }

        // Clearing first leaves exactly one footer listener on this list.
        listView?.clearOnScrollListeners()
        listView?.addOnScrollListener(onScrolled)
    }

    override fun updateActivityFooter() {
        // canScrollVertically(1) is true while more content lies below, e.g. mid-list, which hides
        // the footer; at the bottom or when everything fits, the footer shows.
        val listViewFullScreen: Boolean = listView?.canScrollVertically(1) ?: false

        val tabFooterVisibility = !listViewFullScreen
        ComponentInfoActivity.showFooter(tabFooterVisibility)
    }

    private fun getDocumentList() : Array<Document> {
        val docuList = mutableListOf<Document>()

        // A null component yields an empty array.
        this.component?.also { component ->
            docuList.addAll(component.allDocuments)
            component.product?.also { product ->
                docuList.addAll(product.allDocuments)
            }

            if (docuList.size > 1) {
                docuList.sortBy { it.title }
            }
        }

        return docuList.toTypedArray()
    }
}
