/*
 * Shows one journal note that arrives as a serializable intent extra under the key "note".
 * onCreate wires the toolbar, the action menu and the footer, reads the extra, and then fills each
 * section from the note: created and updated info, the text, and horizontal lists of components
 * and tagged locations. It also shows a vertical list of documents sorted by title. A section
 * whose data is null or empty is hidden. The footer is shown only when the scroll view cannot
 * scroll further down, and this is rechecked on every scroll change and once after the first
 * layout.
 */
package de.fenvora.conexoapplite.view.journalDetailPages

import android.os.Bundle
import android.view.View.GONE
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.fenvora.conexoapplite.R
import de.fenvora.conexoapplite.model.common.Document
import de.fenvora.conexoapplite.model.common.Note
import de.fenvora.conexoapplite.view.listViewAdapter.ComponentLocationChildAndParentViewAdapter
import de.fenvora.conexoapplite.view.listViewAdapter.ComponentLocationRelevantLocationsViewAdapter
import de.fenvora.conexoapplite.view.listViewAdapter.documentTab.ComponentLocationListViewDocumentAdapter
import de.fenvora.conexoapplite.view.util.ActivityUtilClass
import de.fenvora.conexoapplite.view.util.CustomFloatingActionsMenu
import de.fenvora.conexoapplite.view.util.UiUtils

class JournalNoteDetailPage : ActivityUtilClass() {
    /**
     * Stays null when the extra is missing or is not a Note; every section reads it through safe
     * calls and then hides or leaves its views unfilled.
     */
    private var note: Note? = null
    private var scrollView: NestedScrollView? = null


    /**
     * A value of another type is ignored rather than cast, so a wrong extra leaves note null.
     */
    private fun getExtras(){
        intent?.getSerializableExtra("note")?.let { noteExtra ->
            if(noteExtra is Note){
                note = noteExtra
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_journal_note_detail_page)

        val toolbar = findViewById<Toolbar>(de.fenvora.conexoapplite.braneto.R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)

        findViewById<CustomFloatingActionsMenu>(R.id.FloatingActionBarMenu).initActionMenu(this)

        scrollView = findViewById(R.id.JournalNoteDetailPageScrollView)

        // activityFooter is a member of ActivityUtilClass and is set here, before the first
        // updateActivityFooter call can run.
        activityFooter = findViewById(R.id.conexo_activity_footer)

        // Has to run before the show methods below, because all of them read note.
        getExtras()

        showGeneralInfos()
        showRelevantComponents()
        showRelevantLocations()
        showDocuments()

        initFooterScrollListener()

        // Update the footer once the scroll view has been laid out
        scrollView?.post {
            updateActivityFooter()
        }
    }

    private fun initFooterScrollListener() {
        // Every scroll position change recomputes whether the footer should be visible.
        scrollView?.setOnScrollChangeListener { _, _, _, _, _ ->
            updateActivityFooter()
        }
    }

    fun updateActivityFooter(){
        // canScrollVertically(1) is true while more content lies below. hasSpace is therefore true
        // at the bottom, when the content fits without scrolling, or when scrollView is null (null
        // != true).
        val hasSpace = scrollView?.canScrollVertically(1) != true
        showFooter(hasSpace)
    }

    private fun showGeneralInfos(){
        val noteDetailsDateCreated: TextView = findViewById(R.id.Note_Details_Created_Time_Text)
        val noteDetailsDateCreatedUser: TextView = findViewById(R.id.Note_Details_Created_User_Title)

        val noteDetailsDateModifiedTitelImg: ImageView = findViewById(R.id.Note_Details_Updated_Title_Image)
        val noteDetailsDateModifiedTitle: TextView = findViewById(R.id.Note_Details_Updated_Title_Text)
        val noteDetailsDateModified: TextView = findViewById(R.id.Note_Details_Updated_Time_Text)
        val noteDetailsDateModifiedTimeImg: ImageView = findViewById(R.id.Note_Details_Updated_Time_Image)
        val noteDetailsDateModifiedUser: TextView = findViewById(R.id.Note_Details_Updated_User_Title)

        val noteDetailsDateModifiedUserImg: ImageView = findViewById(R.id.Note_Details_Updated_User_Image)
        UiUtils.overrideTextIfNotNullOrEmpty(noteDetailsDateCreated, note?.dateCreatedFormatted)
        UiUtils.overrideTextIfNotNullOrEmpty(noteDetailsDateCreatedUser, note?.dateCreatedUser)
        // If either date is null the dates count as different, so the update rows stay visible.
        val contentDatesAreEqual = if(note?.dateCreated != null && note?.contentUpdated != null) {note!!.dateCreated == note!!.contentUpdated} else {false}

        // Hide the update details if the content was last updated at creation time by the same user
        if(contentDatesAreEqual && (!note?.dateCreatedUser.isNullOrEmpty() && !note?.contentUpdatedUser.isNullOrEmpty()) && note?.dateCreatedUser == note?.contentUpdatedUser){
            // Both user names must also be non-empty. For example, equal dates with both users
            // null fall through to the else branch and keep the update rows shown.
            noteDetailsDateModifiedTitelImg.visibility = GONE
            noteDetailsDateModifiedTitle.visibility = GONE
            noteDetailsDateModifiedTimeImg.visibility = GONE
            noteDetailsDateModified.visibility = GONE
            noteDetailsDateModifiedUserImg.visibility = GONE
            noteDetailsDateModifiedUser.visibility = GONE
        }else {
            UiUtils.overrideTextIfNotNullOrEmpty(noteDetailsDateModified, note?.contentUpdatedFormatted)
            UiUtils.overrideTextIfNotNullOrEmpty(noteDetailsDateModifiedUser, note?.contentUpdatedUser)
        }

        // The note text is filled as part of the general info, after the date rows.
        showNoteText()
    }

    private fun showNoteText(){
        val noteTextView : TextView = findViewById(R.id.note_detail_view_note_text)
        UiUtils.overrideTextIfNotNullOrEmpty(noteTextView, note?.content)
    }

    private fun showRelevantComponents(){
        val listTitle : TextView = findViewById(R.id.journal_note_relevant_components_title)
        val listView : RecyclerView = findViewById(R.id.journal_note_relevant_components_list)

        // A null or empty component collection hides both the title and the list.
        if(note?.components.isNullOrEmpty()){
            listTitle.visibility = GONE
            listView.visibility = GONE
        }else{
            val layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            // The !! cannot fail here, because the isNullOrEmpty check just above returned false
            // for the same property.
            val recyclerViewAdapter = ComponentLocationChildAndParentViewAdapter(note!!.components!!.toList(), this, false)

            listView.setHasFixedSize(true)
            listView.layoutManager = layoutManager
            listView.adapter = recyclerViewAdapter
        }
    }

    private fun showRelevantLocations(){
        val listTitle : TextView = findViewById(R.id.journal_note_relevant_locations_title)
        val listView : RecyclerView = findViewById(R.id.journal_note_relevant_locations_list)

        // Tagged locations follow the same hide-when-empty rule as components.
        if(note?.taggedLocations.isNullOrEmpty()){
            listTitle.visibility = GONE
            listView.visibility = GONE
        }else{
            val layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            val recyclerViewAdapter = ComponentLocationRelevantLocationsViewAdapter(note!!.taggedLocations!!.toList(), this)

            listView.setHasFixedSize(true)
            listView.layoutManager = layoutManager
            listView.adapter = recyclerViewAdapter
        }
    }

    private fun showDocuments(){
        val listTitle : TextView = findViewById(R.id.journal_note_relevant_documents_title)
        val listView : RecyclerView = findViewById(R.id.journal_note_relevant_documents_list)

        // An empty document collection hides both the title and the list.
        if(note?.customDocuments.isNullOrEmpty()){
            listTitle.visibility = GONE
            listView.visibility = GONE
        }else{
            listView?.let {listViewNonNull ->
                val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

                // The documents are collected into a new mutable list, so the sort below reorders
                // this list and not the note's own collection.
                val documentList : MutableList<Document> = mutableListOf()
                note?.customDocuments?.forEach { customDocument ->
                    documentList.add(customDocument)
                }

                // Sorts by title in ascending order; for example, titles "Wiring" and "Access" end
                // up as "Access", then "Wiring".
                if(documentList.size > 1){
                    documentList.sortBy { it.title }
                }

                val documentListArray = documentList.toTypedArray()

                // The adapter takes an array, which is why the sorted list is converted just
                // above.
                val adapter = ComponentLocationListViewDocumentAdapter(this, documentListArray)
                listViewNonNull.setHasFixedSize(true)
                listViewNonNull.layoutManager = layoutManager
                listViewNonNull.adapter = adapter
            }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // The toolbar's up arrow acts like the back button; returning true marks the navigation as
        // handled.
        onBackPressed()
        return true
    }
}
