/*
 * A RecyclerView adapter that shows an array of documents as cards. Each card shows a title with
 * any language codes, the file extension, a short file size, and either an image preview or a
 * generic file icon. Every view in a row gets the same accessibility description. Background,
 * padding and divider depend on where the row sits in the list. Tapping a card disables it and
 * starts a download task, whose completion callback enables the card again, so a second tap cannot
 * start a parallel download.
 */
package de.fenvora.conexoapplite.view.listViewAdapter.documentTab

import android.content.Context
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import de.fenvora.conexoapplite.R
import de.fenvora.conexoapplite.controller.util.FirebaseController
import de.fenvora.conexoapplite.model.common.Document
import de.fenvora.conexoapplite.model.common.MasterDataDocument
import de.fenvora.conexoapplite.view.util.CardListViewUtil
import de.fenvora.conexoapplite.view.util.UiImageViewUtils
import de.fenvora.conexoapplite.view.util.UiUtils

/**
 * Rows map one-to-one to items by adapter position. Context supplies strings, file-size
 * formatting, section backgrounds and the download task.
 */
class ComponentLocationListViewDocumentAdapter(val context: Context, val items: Array<Document>) : RecyclerView.Adapter<ComponentLocationListViewDocumentAdapter.DocumentViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DocumentViewHolder {

        // attachToRoot is false because the RecyclerView attaches the row itself, while parent
        // still supplies the layout params.
        val v =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.component_location_listview_document_container, parent, false)

        // Return a new holder instance
        val cardView = v.findViewById<CardView>(R.id.component_location_listview_single_item_container_card_view)
        val linearLayout = v.findViewById<LinearLayout>(R.id.component_location_listview_single_item_container_linearLayout_view)
        val divider = v.findViewById<ImageView>(R.id.component_location_document_item_divider)
        val imageView = v.findViewById<ImageView>(R.id.component_location_document_item_image)
        val titleView = v.findViewById<TextView>(R.id.component_location_document_item_title)
        val typeView = v.findViewById<TextView>(R.id.component_location_document_item_type)
        val sizeView = v.findViewById<TextView>(R.id.component_location_document_item_size)
        // Views are looked up once per holder here, so binding a recycled holder needs no
        // findViewById calls.
        return DocumentViewHolder(v, cardView, linearLayout, divider, imageView, titleView, typeView, sizeView)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: DocumentViewHolder, position: Int) {
        val doc = items[position]

        // Set item views based on the data model
        holder.titleView.text = "${doc.title ?: ""}${getLanguagesForDocument(doc)}"

        // When no extension can be derived from the stored file name, the localized unknown-value
        // text is shown instead.
        val fileExt = UiUtils.getFileExtentionFromFilename(doc.fileNameOnFileSystem)
        holder.typeView.text =
            fileExt ?: context.getString(R.string.Journal_General_Container_Unknown_Value)

        // A missing size is formatted as zero bytes rather than left blank.
        holder.sizeView.text = formatFileSize(context, doc.size ?: 0)


        val mimeType = doc.mimeType
        // Any mime type containing "image", such as "image/png", gets a preview from the stored
        // file. A null, empty or other mime type gets the generic file icon.
        if (!mimeType.isNullOrEmpty()) {
            if (mimeType.contains("image")) {
                // A failure while loading the preview is reported and swallowed, so the rest of
                // the row still binds.
                try {
                    val path = doc.fileNameOnFileSystem
                    if (path != null) {
                        UiImageViewUtils.setImageInListImageView(
                            holder.view,
                            holder.imageView,
                            path,
                            R.drawable.ic_insert_drive_file_black_24dp
                        )
                    }
                } catch (ex: Exception) {
                    FirebaseController.sendCrashlyticsException(ex)
                }
            } else {
                UiImageViewUtils.setDrawableInListImageView(
                    holder.view,
                    holder.imageView,
                    R.drawable.ic_insert_drive_file_black_24dp
                )
            }
        } else {
            UiImageViewUtils.setDrawableInListImageView(holder.view, holder.imageView, R.drawable.ic_insert_drive_file_black_24dp)
        }

        // Position 3 yields "Group_3", and that one string is set on every view of the row.
        val contentDescription = getContentDescriptionForUiElement(position)
        holder.view.contentDescription = contentDescription
        holder.cardView.contentDescription = contentDescription
        holder.linearLayout.contentDescription = contentDescription
        holder.imageView.contentDescription = contentDescription
        holder.sizeView.contentDescription = contentDescription
        holder.typeView.contentDescription = contentDescription
        holder.titleView.contentDescription = contentDescription

        // Set on Click listener
        holder.cardView.setOnClickListener {
            // The card is re-enabled once the download task has finished.
            UiUtils.disableViewOnClick(holder.cardView)
            openDocument(context, doc) { UiUtils.enableViewOnClick(holder.cardView) }
        }

        // Set background
        val listPosition = CardListViewUtil.getListPositionOfItem(position, itemCount)
        holder.cardView.background = CardListViewUtil.getBackgroundInSection(context, listPosition)

        // Set padding
        CardListViewUtil.setPaddingInSection(context, holder.linearLayout, listPosition)

        // Set divider
        CardListViewUtil.getDividerInSection(holder.divider, listPosition)
    }

    // Returns languages in string format
    private fun getLanguagesForDocument(doc: Document): String {
        // Stays empty for documents that are not MasterDataDocument or that have no languages, so
        // no brackets are added.
        var languageString = ""
        if (doc is MasterDataDocument) {
            val languages = doc.languages
            if (!languages.isNullOrEmpty()) {
                if (languages.size > 1) {
                    // sortBy sorts the document's own list in place, so the order persists after
                    // this call.
                    languages.sortBy { it.name }
                }
                for (i in languages.indices) {
                    val language = languages[i]
                    if (i > 0) {
                        languageString += ", "
                    }
                    // Only the first two characters of each name are used. For example, "German"
                    // and "English" are sorted to English, German and produce "En, Ge".
                    languageString += language.name?.substring(0, 2)
                }
            }

            if (languageString.isNotEmpty()) {
                languageString =
                    " [${languageString}]"
            }
        }

        return languageString
    }

    private fun openDocument(context: Context, doc: Document, onPostExecuteFunction: () -> Unit) {
        // The callback is handed to the download task, which runs it once it finishes.
        UiUtils.DownloadDocument(context, doc, null, onPostExecuteFunction).execute()
    }

    class DocumentViewHolder(val view: View, val cardView: CardView, val linearLayout: LinearLayout, val divider: ImageView, val imageView: ImageView, val titleView: TextView, val typeView: TextView, val sizeView: TextView) : RecyclerView.ViewHolder(view)

    companion object {
        fun getContentDescriptionForUiElement(position: Int): String {
            return "Group_${position}"
        }

        /**
         * Formatter.formatShortFileSize formats for the context's locale with a unit suffix and
         * few digits.
         */
        fun formatFileSize(context: Context, sizeL: Long): String {
            return Formatter.formatShortFileSize(context, sizeL)
        }
    }
}
