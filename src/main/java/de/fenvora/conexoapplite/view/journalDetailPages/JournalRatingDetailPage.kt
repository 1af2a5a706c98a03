/*
 * Shows one rating action handed over in the starting intent under the "rating" key. onCreate
 * reads that extra into ratingAction, then a fixed series of fill methods each reads optional
 * fields of the action and writes them into views of the layout, hiding sections that have nothing
 * to show. Every fill step reads ratingAction through safe calls, so a missing or rejected extra
 * leaves the layout mostly in its default state. A scroll listener and a post after the first
 * layout both call updateActivityFooter, which shows the footer only once the scroll view cannot
 * scroll further down.
 */
package de.fenvora.conexoapplite.view.journalDetailPages

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import de.fenvora.conexoapplite.R
import de.fenvora.conexoapplite.model.component.Action
import de.fenvora.conexoapplite.model.component.Component
import de.fenvora.conexoapplite.model.enums.ActionType
import de.fenvora.conexoapplite.view.listViewAdapter.JournalRatingDetailPageIconListAdapter
import de.fenvora.conexoapplite.view.util.ActivityUtilClass
import de.fenvora.conexoapplite.view.util.CustomFloatingActionsMenu
import de.fenvora.conexoapplite.view.util.UiImageViewUtils
import de.fenvora.conexoapplite.view.util.UiUtils

import java.io.Serializable

class JournalRatingDetailPage : ActivityUtilClass() {

    /**
     * Set only by getExtras and only for OTHER or SKIPPED actions, so it stays null for any other
     * input and every reader below must cope with null.
     */
    private var ratingAction: Action? = null

    private var scrollView: NestedScrollView? = null

    /**
     * Leaves ratingAction null when the extra is absent, is not an Action, or has an actionType
     * other than the OTHER or SKIPPED names. The type is compared as a string against the enum
     * constant names.
     */
    private fun getExtras() {
        val extras: Serializable? = intent?.getSerializableExtra("rating")
        if (extras == null || extras !is Action) {
            return
        }
        if (extras.actionType == ActionType.OTHER.name || extras.actionType == ActionType.SKIPPED.name) {
            ratingAction = extras
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_journal_rating_detail_page)
        setSupportActionBar(findViewById(de.fenvora.conexoapplite.braneto.R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)

        // Must run before the fill calls below, since each of them reads ratingAction; called
        // later, they would all see null.
        getExtras()
        findViewById<CustomFloatingActionsMenu>(R.id.FloatingActionBarMenu).initActionMenu(this)
        scrollView = findViewById(R.id.JournalRatingDetailPageScrollView)
        // Assigned before the scroll listener and the posted footer update are set up, since both
        // end in showFooter.
        activityFooter = findViewById(R.id.conexo_activity_footer)

        showGeneralInfos()
        showRelatedComponentInfoInContainer()
        setInstallTimeDetailsInfosInLayoutContainer()
        setRatingTextInContainer()
        setLocationTreeInContainer()
        setRatingValuesInContainer()
        setRatingIconsInContainer()
        initFooterScrollListener();
        // Deferred with post so the first footer check runs after layout. This matters for pages
        // short enough that no scroll event ever fires, where only this call would show the
        // footer.
        scrollView?.post {
            updateActivityFooter();
        };
    }

    /**
     * The toolbar's up arrow behaves like Back, and returning true marks the navigation as
     * handled.
     */
    override fun onSupportNavigateUp() : Boolean {
        onBackPressed()
        return true
    }

    private fun initFooterScrollListener() {
        scrollView?.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldX, oldY ->
            updateActivityFooter()
        })
    }

    /**
     * canScrollVertically(1) asks whether content remains below. Comparing with != true also shows
     * the footer when scrollView is null.
     */
    fun updateActivityFooter() {
        showFooter(scrollView?.canScrollVertically(1) != true)
    }

    private fun showGeneralInfos() {
        val ratingImage: ImageView = findViewById(R.id.Rating_Details_Created_Title_Image)
        val ratingTitleText: TextView = findViewById(R.id.Rating_Details_Created_Title_Text)
        val timestamp: TextView = findViewById(R.id.Rating_Details_Created_Time_Text)
        val creatingUser: TextView = findViewById(R.id.Rating_Details_Created_User_Title)
        // The header always shows the star icon, whatever rating level or skip the action holds.
        val ratingImageDrawable = getDrawable(R.drawable.ic_star_black_24dp)!!
        ratingImage.setImageDrawable(ratingImageDrawable)
        UiUtils.overrideTextIfNotNullOrEmpty(ratingTitleText, getString(R.string.Rating_Detail_View_Rated_Label))
        UiUtils.overrideTextIfNotNullOrEmpty(timestamp, ratingAction?.contentUpdatedFormatted)
        UiUtils.overrideTextIfNotNullOrEmpty(creatingUser, ratingAction?.executingUserDisplayName)
    }

    private fun showRelatedComponentInfoInContainer() {
        val componentImage: ImageView = findViewById(R.id.journal_related_component_image)
        val componentText: TextView = findViewById(R.id.journal_related_component_text)
        val componentDetailsContainer: LinearLayout = findViewById(R.id.journal_related_component_container)
        // Without a component, the image, text and click listener are left untouched, so tapping
        // the container does nothing.
        val component: Component? = ratingAction?.component
        if (component != null) {
            UiImageViewUtils.setImageInImageView(this, componentImage, component.product?.icon)
            UiUtils.overrideTextIfNotNullOrEmpty(componentText, component.product?.productI18N?.articleDescriptionS)
            // Tapping opens the info page for the component's tid.
            componentDetailsContainer.setOnClickListener { UiUtils.openComponentInfo(this, component.tid) }
        }
    }

    private fun setInstallTimeDetailsInfosInLayoutContainer() {
        val maintenanceTimeStamp = findViewById<TextView>(R.id.journal_install_time_details_installation_timestamp)
        val maintenanceDurationTime = findViewById<TextView>(R.id.journal_install_time_details_installation_timedifference)
        UiUtils.overrideTextIfNotNullOrEmpty(maintenanceTimeStamp, ratingAction?.installAction?.dateCreatedFormatted)
        UiUtils.overrideTextIfNotNullOrEmpty(maintenanceDurationTime, ratingAction?.installTimeDurationFormated)
    }

    private fun setRatingTextInContainer() {
        // Only OTHER shows the rating level's value, which may itself be null. SKIPPED, and a null
        // ratingAction, fall to the skipped label.
        val ratingText = if (ratingAction?.actionType == ActionType.OTHER.name) {
            ratingAction?.ratingLevel?.value
        } else {
            getString(R.string.Rating_Detail_View_Rating_Skipped)
        }
        val ratingTextView = findViewById<TextView>(R.id.journal_rating_text)
        UiUtils.overrideTextIfNotNullOrEmpty(ratingTextView, ratingText)
    }

    private fun setLocationTreeInContainer() {
        val recyclerView = findViewById<RecyclerView>(R.id.journal_install_component_location_breadcrumbs)
        // Renders the action's tagged location as breadcrumbs in the recycler view. With a null
        // action, null is passed as the location.
        JournalInfoUtil.setLocationTreeInContainer(this, recyclerView, ratingAction?.taggedLocation, null, "", false, 2)
    }

    private fun setRatingValuesInContainer() {
        // When all five fields are null or empty, both the card and its title are hidden so no
        // empty card is shown. Otherwise each field's row is handled on its own below.
        if (ratingAction?.errorDescription.isNullOrEmpty()
            && ratingAction?.errorCause.isNullOrEmpty()
            && ratingAction?.errorPattern.isNullOrEmpty()
            && ratingAction?.measure.isNullOrEmpty()
            && ratingAction?.remark.isNullOrEmpty()
        ) {
            findViewById<CardView>(R.id.journal_rating_rating_value_container).visibility = View.GONE
            findViewById<TextView>(R.id.journal_rating_rating_value_container_title).visibility = View.GONE
            return
        }

        setValueInTextViewOrSetContainerInvinsible(R.id.journal_rating_rating_value_container_error_description_container,
            R.id.journal_rating_rating_value_container_error_description_value,
            ratingAction?.errorDescription)
        setValueInTextViewOrSetContainerInvinsible(R.id.journal_rating_rating_value_container_error_cause_container,
            R.id.journal_rating_rating_value_container_error_cause_value,
            ratingAction?.errorCause)
        setValueInTextViewOrSetContainerInvinsible(R.id.journal_rating_rating_value_container_error_pattern_container,
            R.id.journal_rating_rating_value_container_error_pattern_value,
            ratingAction?.errorPattern)
        setValueInTextViewOrSetContainerInvinsible(R.id.journal_rating_rating_value_container_error_measure_container,
            R.id.journal_rating_rating_value_container_error_measure_value,
            ratingAction?.measure)
        setValueInTextViewOrSetContainerInvinsible(R.id.journal_rating_rating_value_container_error_comment_container,
            R.id.journal_rating_rating_value_container_error_comment_value,
            ratingAction?.remark)
    }

    /**
     * Hides only the row's container when the value is null or empty, and otherwise sets its text.
     * For example, an action with only a remark shows a card with just the comment row.
     */
    private fun setValueInTextViewOrSetContainerInvinsible(containerId: Int, textviewId: Int, textviewValue: String?) {
        if (textviewValue.isNullOrEmpty()) {
            findViewById<LinearLayout>(containerId).visibility = View.GONE
        } else {
            findViewById<TextView>(textviewId).text = textviewValue
        }
    }

    private fun setRatingIconsInContainer() {
        val recyclerView = findViewById<RecyclerView>(R.id.journal_rating_rating_icons_container_gridview)
        val title = findViewById<TextView>(R.id.journal_rating_rating_icons_container_title)
        val images = ratingAction?.images
        // A null or empty image list hides both the grid and its title, so no empty section
        // heading remains.
        if (   images == null
            || images.isEmpty()
        ) {
            recyclerView.visibility = View.GONE
            title.visibility = View.GONE
        } else {
            // Columns depend on screen width, so one image row fills the capped container width.
            val gridColumns = this.calculateGridColumnCount()
            val gridLayoutManager = GridLayoutManager(this, gridColumns)
            val adapter = JournalRatingDetailPageIconListAdapter(images.toList(), this)

            // Tells the RecyclerView that adapter content changes do not change its own size, so
            // it can skip relayout of the parent.
            recyclerView.setHasFixedSize(true)
            recyclerView.layoutManager = gridLayoutManager
            recyclerView.adapter = adapter
        }    
    }

    /**
     * The container width is the smaller of the display width and the maximum-width dimension. For
     * example, with a 1000 px maximum, a 1400 px display uses 1000 and a 720 px display uses 720.
     * getDimension returns pixels as a float, and toInt truncates them.
     */
    private fun calculateGridColumnCount(): Int {
        val displayWidth = this.resources.displayMetrics.widthPixels
        val maxDetailContainerWidth = this.resources.getDimension(R.dimen.ComponentLocationContainerMaxWidth).toInt()
        val containerWitdh = if (maxDetailContainerWidth <= displayWidth) {
            maxDetailContainerWidth
        } else {
            displayWidth
        }
        val imageContainerWidth = this.resources.getDimension(R.dimen.JournalRatingDetailPageImageContainerWidth)
        // Integer division truncates. For example, a 1000 px container with 240 px images gives 4
        // columns. A container narrower than one image still gets one column, since
        // GridLayoutManager rejects a span count below 1.
        val gridColumnCount = containerWitdh/imageContainerWidth.toInt()
        return maxOf(gridColumnCount, 1)
    }

}
