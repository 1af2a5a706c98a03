/*
 * Binds journal history entries, which are either actions or notes, into the card rows of a
 * RecyclerView list. A subclass calls the create* helpers to look up each block of views in its
 * row layout and wrap them in the small container classes at the end of the class, then on each
 * bind passes those containers and the entry to the set* helpers. The set* helpers give every view
 * in a row the same content description, derived from the adapter position, fill texts with an
 * unknown-value fallback, and show or hide blocks by journal type and by whether the list is a
 * component journal. Clicks go through enableClickListener and disableClickListener, which
 * subclasses implement: a click first disables the listeners, and a failure while opening a page
 * re-enables them and reports the exception to Crashlytics.
 */
package de.fenvora.conexoapplite.view.listViewAdapter.journalTab.journalItems

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import de.fenvora.conexoapplite.R
import de.fenvora.conexoapplite.controller.util.FirebaseController
import de.fenvora.conexoapplite.model.common.Note
import de.fenvora.conexoapplite.model.component.Action
import de.fenvora.conexoapplite.model.component.Component
import de.fenvora.conexoapplite.model.enums.ActionType
import de.fenvora.conexoapplite.model.location.TaggedLocation
import de.fenvora.conexoapplite.model.util.JournalHistoryEntry
import de.fenvora.conexoapplite.model.util.JournalHistoryEntryAction
import de.fenvora.conexoapplite.model.util.JournalHistoryEntryNote
import de.fenvora.conexoapplite.model.util.JournalHistoryType
import de.fenvora.conexoapplite.view.journalDetailPages.JournalInfoUtil
import de.fenvora.conexoapplite.view.journalDetailPages.JournalNoteDetailPage
import de.fenvora.conexoapplite.view.journalDetailPages.JournalRatingDetailPage
import de.fenvora.conexoapplite.view.listViewAdapter.journalTab.ComponentLocationListViewJournalAdapter
import de.fenvora.conexoapplite.view.util.UiImageViewUtils
import de.fenvora.conexoapplite.view.util.UiUtils

/**
 * Base holder for one journal row. It keeps only the row view and stores no entry, so everything a
 * row shows comes from the most recent set* calls made when it is bound.
 */
abstract class BasicJournalDataHolder(
    val view: View
) : RecyclerView.ViewHolder(view) {

    /**
     * The four enable/disable helpers delegate to UiUtils for the card and the related-component
     * container, which are the two views this class gives click listeners to.
     */
    protected fun enableParentClickListener(parentContainer: JournalParentContainer) {
        UiUtils.enableViewOnClick(parentContainer.parentView)
    }

    protected fun enableRelatedComponentClickListener(item: JournalRelatedComponentContainer) {
        UiUtils.enableViewOnClick(item.componentInfoViewContainer)
    }

    protected fun disableParentClickListener(parentContainer: JournalParentContainer) {
        UiUtils.disableViewOnClick(parentContainer.parentView)
    }

    protected fun disableRelatedComponentClickListener(item: JournalRelatedComponentContainer) {
        UiUtils.disableViewOnClick(item.componentInfoViewContainer)
    }

    /**
     * Each create* method looks up its views once in the given layout. Every id must exist there,
     * because assigning a missing view to a non-null Kotlin type throws. The returned container
     * can be kept across binds, since the set* helpers only read the views it wraps.
     */
    protected fun createParentElement(containerView: View): JournalParentContainer {
        val itemView = containerView.findViewById<CardView>(R.id.component_location_listview_journal_parent_container)
        return JournalParentContainer(itemView)
    }

    /**
     * Collects the three icon and text pairs of the row header: the journal type, the user and the
     * time. setGeneralInfosInLayoutContainer fills them.
     */
    protected fun createHeaderElement(containerView: View): JournalGeneralInfoContainer {
        val itemInstallTypeImageView: ImageView = containerView.findViewById(R.id.journal_install_component_status_icon)
        val itemInstallTypeTextView: TextView = containerView.findViewById(R.id.journal_install_component_status_text)

        val itemInstallUsernameImageView: ImageView = containerView.findViewById(R.id.journal_install_component_install_user_icon)
        val itemInstallUsernameTextView: TextView = containerView.findViewById(R.id.journal_install_component_install_user_text)

        val itemInstallTimeStampImageView: ImageView = containerView.findViewById(R.id.journal_install_component_install_time_icon)
        val itemInstallTimeStampTextView: TextView = containerView.findViewById(R.id.journal_install_component_install_time_text)

        return JournalGeneralInfoContainer(
            itemInstallTypeImageView,
            itemInstallTypeTextView,
            itemInstallUsernameImageView,
            itemInstallUsernameTextView,
            itemInstallTimeStampImageView,
            itemInstallTimeStampTextView
        )
    }

    /**
     * These are the container, icon and text of the related-component block. The container also
     * receives the click listener in setRelatedComponentInfoInContainerForTaggedLocation.
     */
    protected fun createRelatedComponentElement(containerView: View): JournalRelatedComponentContainer {
        val componentInfoViewContainer: LinearLayout = containerView.findViewById(R.id.journal_related_component_container)
        val componentInfoViewIcon: ImageView = containerView.findViewById(R.id.journal_related_component_image)
        val componentInfoViewText: TextView = containerView.findViewById(R.id.journal_related_component_text)
        return JournalRelatedComponentContainer(
            componentInfoViewContainer,
            componentInfoViewIcon,
            componentInfoViewText
        )
    }

    /**
     * Pairs the breadcrumb RecyclerView with its parent LinearLayout. setLocationTreeInContainer
     * shows or hides the two together.
     */
    protected fun createLocationTreeElement(containerView: View): JournalLocationTreeContainer {
        val parentContainer: LinearLayout = containerView.findViewById(R.id.journal_location_tree_parent_container)
        val itemInstallLocationView: RecyclerView = containerView.findViewById(R.id.journal_install_component_location_breadcrumbs)
        return JournalLocationTreeContainer(
            parentContainer,
            itemInstallLocationView
        )
    }

    protected fun createInstallDetailsInfoElement(containerView: View): JournalInstallDetailsInfoElement
    {
        val itemInstallTimestampTextView: TextView = containerView.findViewById(R.id.journal_install_time_details_installation_timestamp)
        val itemInstallTimeDifferenceTextView: TextView = containerView.findViewById(R.id.journal_install_time_details_installation_timedifference)
        return JournalInstallDetailsInfoElement(
            itemInstallTimestampTextView,
            itemInstallTimeDifferenceTextView
        )
    }

    protected fun createNoteDetailInfoElement(containerView: View): JournalNoteDetailContainer
    {
        val itemNoteTextView: TextView = containerView.findViewById(R.id.journal_note_text)

        return JournalNoteDetailContainer(
            itemNoteTextView
        )
    }

    protected fun createRatingInfoElement(containerView: View): JournalRatingDetailContainer
    {
        val itemRatingTextIcon: ImageView = containerView.findViewById(R.id.journal_rating_icon)
        val itemRatingTextView: TextView = containerView.findViewById(R.id.journal_rating_text)

        return JournalRatingDetailContainer(
            itemRatingTextIcon,
            itemRatingTextView
        )
    }

    /**
     * Collects three counter pairs, for documents, components and tagged locations.
     * setLinkedItemsInLayoutContainer writes the counts into them.
     */
    protected fun createLinkedItemsElements(containerView: View): JournalLinkedItemsContainer
    {
        val linkedDocumentsImageView: ImageView = containerView.findViewById(R.id.journal_linked_items_documents_count_icon)
        val linkedDocumentsTextView: TextView = containerView.findViewById(R.id.journal_linked_items_documents_count_text)

        val linkedComponentsImageView: ImageView = containerView.findViewById(R.id.journal_linked_items_components_count_icon)
        val linkedComponentsTextView: TextView = containerView.findViewById(R.id.journal_linked_items_components_count_text)

        val linkedTaggedLocationImageView: ImageView = containerView.findViewById(R.id.journal_linked_items_locations_count_icon)
        val linkedTaggedLocationTextView: TextView = containerView.findViewById(R.id.journal_linked_items_locations_count_text)

        return JournalLinkedItemsContainer(
            linkedDocumentsImageView,
            linkedDocumentsTextView,
            linkedComponentsImageView,
            linkedComponentsTextView,
            linkedTaggedLocationImageView,
            linkedTaggedLocationTextView
        )
    }

    /**
     * Gives both the holder's root view and the card the position-based description, so they match
     * the sub-views that the other set* helpers describe.
     */
    protected fun setContentDescriptionJournalItemContainer(parentContainer: JournalParentContainer, position: Int)
    {
        val contentDescription = getContentDescriptionForUiElement(position)
        view.contentDescription = contentDescription
        parentContainer.parentView.contentDescription = contentDescription
    }

    /**
     * The header icon and label depend only on itemType, not on the entry. The time and user texts
     * come from the entry and fall back to the unknown value.
     */
    protected fun setGeneralInfosInLayoutContainer(context: Context, item: JournalGeneralInfoContainer, dataItem: JournalHistoryEntry, itemType: JournalTypes, position: Int) {
        val itemInstallTypeImageView = item.statusIcon
        val itemInstallTypeText = item.statusText

        val itemInstallUsernameImageView = item.userNameIcon
        val itemInstallUsernameText = item.userNameText

        val itemInstallTimeStampImageView = item.timeStampIcon
        val itemInstallTimeStampText = item.timeStampText

        // All six header views share the one description that the adapter derives for this
        // position.
        val contentDescription = getContentDescriptionForUiElement(position)
        itemInstallTypeImageView.contentDescription = contentDescription
        itemInstallTypeText.contentDescription = contentDescription
        itemInstallUsernameImageView.contentDescription = contentDescription
        itemInstallUsernameText.contentDescription = contentDescription
        itemInstallTimeStampImageView.contentDescription = contentDescription
        itemInstallTimeStampText.contentDescription = contentDescription

        itemInstallTypeImageView.setImageDrawable(getJournalTypeImage(context, itemType))
        itemInstallTypeText.text = getJournalTypeString(context, itemType)

        // Both texts are written even for Planed rows, which then hide them.
        setTextOrUnknown(itemInstallTimeStampText, getJournalTimeStampString(dataItem))
        setTextOrUnknown(itemInstallUsernameText, getJournalUsernameString(dataItem))

        // Both branches set every visibility explicitly, because a recycled holder may earlier
        // have been bound to a row of another type. Planed hides the user and time pairs, and
        // every other type shows them.
        itemInstallTypeImageView.visibility = View.VISIBLE
        itemInstallTypeText.visibility = View.VISIBLE
        if (itemType == JournalTypes.Planed)
        {
            itemInstallUsernameImageView.visibility = View.GONE
            itemInstallUsernameText.visibility = View.GONE
            itemInstallTimeStampImageView.visibility = View.GONE
            itemInstallTimeStampText.visibility = View.GONE
        }
        else
        {
            itemInstallUsernameImageView.visibility = View.VISIBLE
            itemInstallUsernameText.visibility = View.VISIBLE
            itemInstallTimeStampImageView.visibility = View.VISIBLE
            itemInstallTimeStampText.visibility = View.VISIBLE
        }
    }

    /**
     * In a component journal the related-component container is hidden. Otherwise it shows the
     * component passed in, or the layout defaults when that component is null.
     */
    protected fun setRelatedComponentInfoInContainer(context: Context, item: JournalRelatedComponentContainer, itemType: JournalTypes, position: Int, component: Component?, isComponentJournal: Boolean) {
        val componentInfoViewContainer: LinearLayout = item.componentInfoViewContainer
        val componentInfoViewIcon: ImageView = item.componentInfoViewIcon
        val componentInfoViewText: TextView = item.componentInfoViewText

        val contentDescription = getContentDescriptionForUiElement(position)
        componentInfoViewContainer.contentDescription = contentDescription
        componentInfoViewIcon.contentDescription = contentDescription
        componentInfoViewText.contentDescription = contentDescription

        if (isComponentJournal) {
            componentInfoViewContainer.visibility = View.GONE
        }
        else
        {
            setRelatedComponentInfoInContainerForTaggedLocation(
                component,
                componentInfoViewContainer,
                componentInfoViewIcon,
                componentInfoViewText,
                context,
                itemType
            )
        }
    }

    /**
     * Fills the icon, the product's short article description and a click listener for the given
     * component.
     */
    private fun setRelatedComponentInfoInContainerForTaggedLocation(
        component: Component?,
        componentInfoViewContainer: LinearLayout,
        componentInfoViewIcon: ImageView,
        componentInfoViewText: TextView,
        context: Context,
        itemType: JournalTypes
    ) {
        // With a null component the container gets the layout's default icon and text back and no
        // listener, so a reused row shows nothing of the entry bound before.
        if (component != null) {
            // A component with no product passes a null icon to the image helper.
            UiImageViewUtils.setImageInListImageView(
                componentInfoViewContainer,
                componentInfoViewIcon,
                component.product?.icon
            )
            // A null product, missing I18N data or an empty description all produce the unknown
            // value.
            setTextOrUnknown(
                componentInfoViewText, component.product?.productI18N?.articleDescriptionS
            )
            // The listener captures the component and itemType of this bind. Binding again
            // replaces it, and the null-component branch removes it.
            componentInfoViewContainer.setOnClickListener {
                // Listeners are disabled before anything else. The catch below turns them back on
                // if opening the component info throws.
                disableClickListener()
                when (itemType) {
                    // Skipped and Rating rows never open component info from here. Install,
                    // Uninstall, Planed, Note and any other type do.
                    JournalTypes.Skipped,
                    JournalTypes.Rating -> {
                        // do nothing
                    }
                    else -> {
                        // Only the component's tid is handed over, and only java.lang.Exception is
                        // caught here.
                        try {
                            UiUtils.openComponentInfo(
                                context,
                                component.tid
                            )
                        } catch (e: java.lang.Exception) {
                            enableClickListener()
                            FirebaseController.sendCrashlyticsException(e)
                        }
                    }
                }
            }
        } else {
            UiImageViewUtils.setImageInListImageView(componentInfoViewContainer, componentInfoViewIcon, null)
            setTextOrUnknown(componentInfoViewText, null)
            componentInfoViewContainer.setOnClickListener(null)
        }
    }

    /**
     * This block is the inverse of the related-component block: in a component journal the
     * location tree is shown and the related component is hidden, and in other journals it is the
     * other way round.
     */
    protected fun setLocationTreeInContainer(context: Context, item: JournalLocationTreeContainer, position: Int, taggedLoc: TaggedLocation?, isComponentJournal: Boolean) {
        val parentContainer: LinearLayout = item.parentContainer
        val itemInstallLocationView: RecyclerView = item.itemInstallLocationView

        val contentDescription = getContentDescriptionForUiElement(position)
        parentContainer.contentDescription = contentDescription
        itemInstallLocationView.contentDescription = contentDescription

        if (isComponentJournal) {
            // The breadcrumb list gets its own location-tree description, separate from the one on
            // its container. Both descriptions go to JournalInfoUtil together with taggedLoc,
            // which may be null.
            val contentDescriptionForRecycler = getContentDescriptionForLocationTreeUiElement(position)
            JournalInfoUtil.setLocationTreeInContainer(context, itemInstallLocationView, taggedLoc, contentDescription, contentDescriptionForRecycler, true, 2)
            // Visibility is set back to VISIBLE here because a recycled row may have had both
            // views set to GONE by an earlier bind.
            parentContainer.visibility = View.VISIBLE
            itemInstallLocationView.visibility = View.VISIBLE
        }
        else
        {
            parentContainer.visibility = View.GONE
            itemInstallLocationView.visibility = View.GONE
        }
    }

    /**
     * The timestamp is read from the nested installAction of the given Action, and the duration
     * from installTimeDurationFormated. Both go through the unknown-value fallback.
     */
    protected fun setInstallTimeDetailsInfosInLayoutContainer(item: JournalInstallDetailsInfoElement, position: Int, installAction: Action?) {
        val itemInstallTimestampTextView: TextView = item.itemInstallTimestampTextView
        val itemInstallTimeDifferenceTextView: TextView = item.itemInstallTimeDifferenceTextView

        val contentDescription = getContentDescriptionForUiElement(position)
        itemInstallTimestampTextView.contentDescription = contentDescription
        itemInstallTimeDifferenceTextView.contentDescription = contentDescription

        // Without an install action the install timestamp shows the unknown value.
        setTextOrUnknown(itemInstallTimestampTextView, installAction?.installAction?.dateCreatedFormatted)
        // A null installAction also makes the duration show the unknown value.
        setTextOrUnknown(itemInstallTimeDifferenceTextView, installAction?.installTimeDurationFormated)
    }

    /**
     * Shows the note's content, or the unknown value when the note is null or its content is null
     * or empty.
     */
    protected fun setNoteInfosInLayoutContainer(item: JournalNoteDetailContainer, position: Int, note: Note?) {
        val itemNoteTextView: TextView = item.noteText

        itemNoteTextView.contentDescription = getContentDescriptionForUiElement(position)

        setTextOrUnknown(itemNoteTextView, note?.content)
    }

    protected fun setRatingTextInLayoutContainer(item: JournalRatingDetailContainer, position: Int, rating: Action?) {
        val itemRatingImageView: ImageView = item.ratingImage
        val itemRatingTextView: TextView = item.ratingText
        // The rating text is the value of ratingLevel. A null rating, level or value gives the
        // unknown value.
        val ratingText: String? = rating?.ratingLevel?.value
        writeRatingTextInRatingTextView(
            itemRatingImageView,
            itemRatingTextView,
            position,
            ratingText
        )
    }

    /**
     * A skipped rating shows a fixed resource string instead of a rating level. It goes through
     * the same writer as a normal rating.
     */
    protected fun setRatingSkippedTextInLayoutContainer(context: Context, item: JournalRatingDetailContainer, position: Int) {
        val itemRatingImageView: ImageView = item.ratingImage
        val itemRatingTextView: TextView = item.ratingText
        val ratingText: String = context.getString(R.string.Journal_Rating_Container_Rating_Skipped)
        writeRatingTextInRatingTextView(
            itemRatingImageView,
            itemRatingTextView,
            position,
            ratingText
        )
    }

    /**
     * Shared by both rating setters. It gives the icon and the text one description and then
     * writes the text with the fallback. The icon's drawable is not changed here.
     */
    protected fun writeRatingTextInRatingTextView(itemRatingImageView: ImageView, itemRatingTextView: TextView, position: Int, text: String?) {

        val contentDescription = getContentDescriptionForUiElement(position)
        itemRatingImageView.contentDescription = contentDescription
        itemRatingTextView.contentDescription = contentDescription

        setTextOrUnknown(itemRatingTextView, text)
    }

    /**
     * Writes the text, or the unknown value the row layouts start with when there is none, so a
     * reused row never keeps the text of the entry bound before.
     */
    private fun setTextOrUnknown(textView: TextView, text: String?) {
        // For example, both null and "" become the unknown string, while " " is not empty and is
        // written as it is.
        textView.text = if (text.isNullOrEmpty()) textView.context.getString(R.string.Journal_General_Container_Unknown_Value) else text
    }

    /**
     * Counts are written as plain numbers with no fallback, so an empty list shows "0". For
     * example, a note with two custom documents, no component list and tagged locations [one with
     * tid "a", null] shows "2", "0" and "1".
     */
    protected fun setLinkedItemsInLayoutContainer(item: JournalLinkedItemsContainer, position: Int, dataItem: JournalHistoryEntry)
    {
        val itemLinkedDocumentsIcon: ImageView = item.linkedDocumentsIcon
        val itemLinkedDocumentsText: TextView = item.linkedDocumentsText

        val itemLinkedComponentsIcon: ImageView = item.linkedComponentsIcon
        val itemLinkedComponentsText: TextView = item.linkedComponentsText

        val itemLinkedTaggedLocationIcon: ImageView = item.linkedTaggedLocationIcon
        val itemLinkedTaggedLocationText: TextView = item.linkedTaggedLocationText

        val contentDescription = getContentDescriptionForUiElement(position)
        itemLinkedDocumentsIcon.contentDescription = contentDescription
        itemLinkedDocumentsText.contentDescription = contentDescription
        itemLinkedComponentsIcon.contentDescription = contentDescription
        itemLinkedComponentsText.contentDescription = contentDescription
        itemLinkedTaggedLocationIcon.contentDescription = contentDescription
        itemLinkedTaggedLocationText.contentDescription = contentDescription

        itemLinkedDocumentsText.text = getCountLinkedDocuments(dataItem).toString()
        itemLinkedTaggedLocationText.text = getCountLinkedTaggedLocations(dataItem).toString()
        itemLinkedComponentsText.text = getCountLinkedComponents(dataItem).toString()
    }

    /**
     * A tap on the card opens the rating detail page for actions of type OTHER or SKIPPED, and the
     * note detail page for notes. The listener captures the entry from this bind.
     */
    protected fun setItemOnClickListener(context: Context, parentContainer: JournalParentContainer, item: JournalHistoryEntry) {
        parentContainer.parentView.setOnClickListener {
            disableClickListener()
            try {
                when (item.type) {
                    JournalHistoryType.HISTORY_TYPE_ACTION -> {
                        // The cast assumes that ACTION entries are JournalHistoryEntryAction
                        // instances, and a mismatch throws ClassCastException, which the catch
                        // below handles. actionType is compared with the enum constant names, so
                        // it must hold exactly a string such as "OTHER".
                        when ((item as JournalHistoryEntryAction).action.actionType) {
                            ActionType.OTHER.name -> {
                                showRatingDetailPopup(context, item)
                            }
                            ActionType.SKIPPED.name -> {
                                showRatingDetailPopup(context, item)
                            }
                            else -> {
                                // do nothing
                            }
                        }
                    }
                    JournalHistoryType.HISTORY_TYPE_NOTE -> {
                        showNoteDetailPopup(context, item as JournalHistoryEntryNote)
                    }
                    else -> {
                        // do nothing
                    }
                }
            } catch (e: java.lang.Exception) {
                // Any Exception from the casts or the branches turns the listeners back on and is
                // reported.
                enableClickListener()
                FirebaseController.sendCrashlyticsException(e)
            }
        }
    }

    /**
     * Every Throwable here, including a failed startActivity, is caught, reported and re-enables
     * the click listener, as the caller's catch does.
     */
    private fun showRatingDetailPopup(context: Context, item: JournalHistoryEntryAction) {
        try {
            // This is an explicit intent to the rating detail page. The Action travels under the
            // key "rating", so the page has to read that key. Action must also be a type that
            // putExtra accepts, such as Parcelable or Serializable.
            val intent = Intent(context, JournalRatingDetailPage::class.java)
            intent.putExtra("rating", item.action)
            context.startActivity(intent)
        }
        catch (ex: Throwable) { enableClickListener(); FirebaseController.sendCrashlyticsException(ex) }
    }

    private fun showNoteDetailPopup(context: Context, item: JournalHistoryEntryNote)
    {
        try {
            // Same as for ratings, but the Note travels to the note detail page under the key
            // "note".
            val intent = Intent(context, JournalNoteDetailPage::class.java)
            intent.putExtra("note", item.note)
            context.startActivity(intent)
        }
        catch (ex: Throwable) { enableClickListener(); FirebaseController.sendCrashlyticsException(ex) }
    }

    /**
     * Counts the action's images or the note's custom documents, and a null list counts as 0.
     * Unlike the other counters this one does no filtering, so null elements inside a list are
     * still counted.
     */
    private fun getCountLinkedDocuments(item: JournalHistoryEntry): Int
    {
        // The two branches cover every JournalHistoryType, because a when used as a value must be
        // exhaustive and this one has no else.
        return when (item.type)
        {
            JournalHistoryType.HISTORY_TYPE_ACTION -> {
                (item as JournalHistoryEntryAction).action.images?.size ?: 0
            }
            JournalHistoryType.HISTORY_TYPE_NOTE -> {
                (item as JournalHistoryEntryNote).note.customDocuments?.size ?: 0
            }
        }
    }

    /**
     * An action contributes a one-element list holding its single taggedLocation, so its result is
     * 0 or 1. A note contributes its list, or an empty one when the list is null.
     */
    private fun getCountLinkedTaggedLocations(item: JournalHistoryEntry): Int
    {
        val allTaggedLocations = when (item.type)
        {
            JournalHistoryType.HISTORY_TYPE_ACTION -> {
                arrayListOf<TaggedLocation?>(
                    (item as JournalHistoryEntryAction).action.taggedLocation
                )
            }
            JournalHistoryType.HISTORY_TYPE_NOTE -> {
                (item as JournalHistoryEntryNote).note.taggedLocations?.toList() ?: arrayListOf<TaggedLocation?>()
            }
        }
        // Only non-null locations with a non-empty tid count. For example, [tid "a", null, tid ""]
        // gives 1.
        val validTaggedLocations = allTaggedLocations.count {
            null != it && it.tid.isNullOrEmpty().not()
        }
        return validTaggedLocations
    }

    /**
     * Components follow the same rules as tagged locations. For example, an action whose component
     * has a null tid gives 0, and a note with a null component list gives 0.
     */
    private fun getCountLinkedComponents(item: JournalHistoryEntry): Int
    {
        val allComponents = when (item.type)
        {
            JournalHistoryType.HISTORY_TYPE_ACTION -> {
                arrayListOf<Component?>(
                    (item as JournalHistoryEntryAction).action.component
                )
            }
            JournalHistoryType.HISTORY_TYPE_NOTE -> {
                (item as JournalHistoryEntryNote).note.components?.toList() ?: arrayListOf<Component?>()
            }
        }
        val validComponents = allComponents.count {
            null != it && it.tid.isNullOrEmpty().not()
        }
        return validComponents
    }

    /**
     * Maps each journal type to its label resource. Any type not listed falls back to the unknown
     * label.
     */
    private fun getJournalTypeString(context: Context, item: JournalTypes): String {
        return when (item) {
            JournalTypes.Install -> context.getString(R.string.Journal_Type_Install)
            JournalTypes.Uninstall -> context.getString(R.string.Journal_Type_Uninstall)
            JournalTypes.Planed -> context.getString(R.string.Journal_Type_Planed)
            JournalTypes.Rating -> context.getString(R.string.Journal_Type_Rating)
            JournalTypes.Skipped -> context.getString(R.string.Journal_Type_Skipped)
            JournalTypes.Note -> context.getString(R.string.Journal_Type_Note)
            else -> {
                context.getString(R.string.Journal_Type_Unknown)
            }
        }
    }

    /**
     * Rating and Skipped share the star icon. The !! makes a drawable that cannot be loaded throw
     * NullPointerException instead of returning null.
     */
    private fun getJournalTypeImage(context: Context, item: JournalTypes): Drawable {
        return when (item) {
            JournalTypes.Install -> context.getDrawable(R.drawable.ic_redo_black_24dp)!!
            JournalTypes.Planed -> context.getDrawable(R.drawable.ic_content_paste_black_24dp)!!
            JournalTypes.Uninstall -> context.getDrawable(R.drawable.ic_undo_black_24dp)!!
            JournalTypes.Rating -> context.getDrawable(R.drawable.ic_star_black_24dp)!!
            JournalTypes.Skipped -> context.getDrawable(R.drawable.ic_star_black_24dp)!!
            JournalTypes.Note -> context.getDrawable(R.drawable.ic_comment_black_24dp)!!
            else -> context.getDrawable(R.drawable.ic_help_outline_black_24dp)!!
        }
    }

    /**
     * Actions use executingUserDisplayName and notes use contentUpdatedUser. A null value becomes
     * the unknown value in the caller.
     */
    private fun getJournalUsernameString(item: JournalHistoryEntry): String?
    {
        return when (item.type)
        {
            JournalHistoryType.HISTORY_TYPE_ACTION -> {
                (item as JournalHistoryEntryAction).action.executingUserDisplayName
            }
            JournalHistoryType.HISTORY_TYPE_NOTE -> {
                (item as JournalHistoryEntryNote).note.contentUpdatedUser
            }
        }
    }

    /**
     * The entry supplies its own preformatted timestamp, and no formatting happens here.
     */
    private fun getJournalTimeStampString(item: JournalHistoryEntry): String
    {
        return item.timeStampFormatted
    }

    /**
     * Delegates to the adapter's companion function, so the holder and the adapter produce the
     * same description for a given position.
     */
    private fun getContentDescriptionForUiElement(position: Int): String
    {
        return ComponentLocationListViewJournalAdapter.getContentDescriptionForUiElement(position)
    }

    private fun getContentDescriptionForLocationTreeUiElement(position: Int): String
    {
        return ComponentLocationListViewJournalAdapter.getContentDescriptionForLocationTreeUiElement(position)
    }

    /**
     * Subclasses implement these five members. bindView receives the context, the entry, the
     * position and isComponentJournal, which are the inputs the set* helpers take. The listeners
     * in this class call disableClickListener on every tap and enableClickListener after a
     * failure.
     */
    abstract fun createViewHolder()
    abstract fun bindView(context: Context, dataItem: JournalHistoryEntry, position: Int, isComponentJournal: Boolean)
    abstract fun enableClickListener()
    abstract fun disableClickListener()
    abstract fun getJournalType(): JournalTypes

    /**
     * Each container class below only holds the views found by its matching create* method and
     * keeps no other state.
     */
    protected class JournalGeneralInfoContainer(
        val statusIcon: ImageView,
        val statusText: TextView,
        val userNameIcon: ImageView,
        val userNameText: TextView,
        val timeStampIcon: ImageView,
        val timeStampText: TextView
    )

    protected class JournalRelatedComponentContainer(val componentInfoViewContainer: LinearLayout,
                                                     val componentInfoViewIcon: ImageView,
                                                     val componentInfoViewText: TextView
    )

    protected class JournalLocationTreeContainer(val parentContainer: LinearLayout,
                                                 val itemInstallLocationView: RecyclerView
    )

    protected class JournalInstallDetailsInfoElement(val itemInstallTimestampTextView: TextView,
                                                     val itemInstallTimeDifferenceTextView: TextView
    )

    protected class JournalNoteDetailContainer(
        val noteText: TextView
    )

    protected class JournalLinkedItemsContainer(
        val linkedDocumentsIcon: ImageView,
        val linkedDocumentsText: TextView,
        val linkedComponentsIcon: ImageView,
        val linkedComponentsText: TextView,
        val linkedTaggedLocationIcon: ImageView,
        val linkedTaggedLocationText: TextView
    )

    protected class JournalRatingDetailContainer(
        val ratingImage: ImageView,
        val ratingText: TextView
    )

    /**
     * The card is the view that receives the item click listener and that
     * enableParentClickListener and disableParentClickListener toggle.
     */
    protected class JournalParentContainer(val parentView: CardView)
}
