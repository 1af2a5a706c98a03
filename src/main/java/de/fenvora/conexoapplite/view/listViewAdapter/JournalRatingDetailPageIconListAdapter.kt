/*
 * Shows a list of CustomDocument entries as image tiles in a RecyclerView. When a row is bound, an
 * image document is shown as a preview loaded from its file on the file system, and any other
 * document is shown as a generic file icon. A tap starts a UiUtils.DownloadDocument task through
 * openDocument. The row is disabled before that task runs and enabled again by its post callback.
 */
package de.fenvora.conexoapplite.view.listViewAdapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import de.fenvora.conexoapplite.R
import de.fenvora.conexoapplite.model.common.CustomDocument
import de.fenvora.conexoapplite.model.common.Document
import de.fenvora.conexoapplite.view.util.UiImageViewUtils
import de.fenvora.conexoapplite.view.util.UiUtils

class JournalRatingDetailPageIconListAdapter(private val items : List<CustomDocument>, private val context: Context) : RecyclerView.Adapter<JournalRatingDetailPageIconListAdapter.MyViewHolder>() {

    companion object{
        /**
         * The "TaggedLocation_" prefix is the same as in the location adapter, and the index comes
         * from the row position.
         */
        fun getContentDescriptionForUiElement(groupNumber : Int): String {
            return "TaggedLocation_" + groupNumber
        }

        /**
         * This is the layout resource id that onCreateViewHolder inflates for each tile.
         */
        fun getParentContainer() : Int{
            return R.layout.image_list_container
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val contentDescription : String? = getContentDescriptionForUiElement(position)
        holder.view.contentDescription = contentDescription
        holder.ratingImage.contentDescription = contentDescription

        val document : CustomDocument = items.get(position)

        // only image documents get a preview; the others show the file icon, also in a reused row
        if (document.mimeType?.contains("image")==true)
            UiImageViewUtils.setImageInRectangleImageView(context, holder.ratingImage, document.fileNameOnFileSystem)
        else
            UiImageViewUtils.setDrawableInListImageView(holder.view, holder.ratingImage, R.drawable.ic_insert_drive_file_black_24dp)

        // The listener is set again on each bind so that it captures the document now shown in
        // this holder.
        holder.view.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view : View){
                openDocument(
                    context,
                    document,
                    {UiUtils.disableViewOnClick(holder.view)},
                    {UiUtils.enableViewOnClick(holder.view)}
                )
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): JournalRatingDetailPageIconListAdapter.MyViewHolder {
        val v: View = LayoutInflater.from(context).inflate(getParentContainer(), parent, false)

        val ratingImage : ImageView = v.findViewById(R.id.image_list_container_image_view)
        return MyViewHolder(v, ratingImage)
    }

    class MyViewHolder(val view: View, val ratingImage : ImageView) : RecyclerView.ViewHolder(view)

    /**
     * Both callbacks default to null. Because a CustomDocument is passed here, it is usable as a
     * Document. execute() starts the download task.
     */
    private fun openDocument(context : Context, doc : Document, onPreExecuteFunction : (() -> Unit)? = null, onPostExecuteFunction : (() -> Unit)? = null){
        UiUtils.DownloadDocument(context, doc, onPreExecuteFunction, onPostExecuteFunction).execute()
    }
}
