/*
 * Provides stateless UI helpers for the app. They show and hide the keyboard, build the version
 * label, and turn drawables into tinted and scaled bitmaps. They also handle logout and opening
 * downloaded documents. Documents are read from the app's private file storage and handed to
 * another app through a FileProvider content URI. DownloadDocument ties the pieces together: it
 * shows a loading indicator, downloads the document off the main thread, hides the indicator, then
 * calls showDocument or shows a failure toast. Methods that cast their Context to Activity need an
 * Activity.
 */
package de.fenvora.conexoapplite.view.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.AsyncTask
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.graphics.drawable.DrawableCompat

import de.fenvora.conexoapplite.App
import de.fenvora.conexoapplite.R
import de.fenvora.conexoapplite.controller.connection.HttpsConnection
import de.fenvora.conexoapplite.controller.handler.common.DocumentHandler
import de.fenvora.conexoapplite.controller.handler.component.ComponentHandler
import de.fenvora.conexoapplite.controller.handler.location.LocationHandler
import de.fenvora.conexoapplite.customization.LoginSettings
import de.fenvora.conexoapplite.model.common.Document
import de.fenvora.conexoapplite.view.login.LoginActivity

import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// Object with static helper functions
object UiUtils {

    /**
     * The view's window token tells the input method which window's keyboard to dismiss, so the
     * view must be attached to a window for this to have an effect.
     */
    fun hideKeyboard(view: View, context: Context) {
        val inputManager = context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun showKeyboard(view: View, context: Context) {
        val inputManager = context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.showSoftInput(view, 0)
    }

    /**
     * Joins the four build values with " | " separators, in the order name, build number, build
     * date, git hash.
     */
    fun getLoginAppVersionText(): String {
        val versionName = getAppVersionName()
        val versionNumber = getAppVersionNumber()
        val githash = getAppGitHash()
        val builddate= getAppBuildDate()
        return "$versionName | Build: $versionNumber | $builddate | $githash"
    }

    fun getAppVersionName(): String {
        return "V1.2.1"
    }

    fun getAppVersionNumber(): Int {
        return 181
    }

    /**
     * A "+" is appended when either counter is above zero. If parsing fails, the error is logged
     * and the hash is returned without the suffix.
     */
    fun getAppGitHash(): String {
        var gitHash = "02295dfc"
        try {
            val uncommitedChangedCount = "0".toInt()
            val gitMergeTrackerCount = "0".toInt()
            if(uncommitedChangedCount > 0 || gitMergeTrackerCount > 0) {
                gitHash += "+"
            }
        }catch (e: Exception){
            LogFunction.logText("GitHash", e)
        }
        return gitHash
    }

    /**
     * The epoch-millisecond value is formatted in the device's default time zone. Locale.GERMAN
     * only affects locale symbols, so the shown time depends on where the device runs.
     */
    fun getAppBuildDate(): String {
        val longDate = 1613659232731L
        val d = Date(longDate)
        val dateFormatCet = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.GERMAN)

        return dateFormatCet.format(d)
    }

    fun getLineBreak(): String {
        return System.getProperty("line.separator")
    }

    /**
     * Looks up the file by its on-disk name in the app's private files directory, but shows the
     * user-facing name in every toast. There are three outcomes: the viewer opens, a "no external
     * application" toast appears, or a "could not open" or "file not found" toast appears.
     */
    fun showDocument(context: Context, doc: Document) {
        //get file
        val app = App.applicationContext()

        val file = app.getFileStreamPath(doc.getFileNameOnFileSystem())
        var fileExists = false
        if(file != null)
            if(file.exists())
                fileExists = true

        if(fileExists) {
            try {
                if (file.exists()) {
                    val intent = Intent(android.content.Intent.ACTION_VIEW)
                    // getUriForFile throws IllegalArgumentException if the file lies outside the
                    // paths configured for this authority; the generic catch below turns that into
                    // the "could not open" toast.
                    val data = FileProvider.getUriForFile(
                        context,
                        "de.fenvora.conexoapplite.braneto.fileprovider",
                        file
                    )
                    intent.data = data
                    // NO_HISTORY keeps the viewer out of the back stack. The grant flags give the
                    // receiving app temporary read and write access to this single content URI.
                    intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION

                    context.startActivity(intent)
                } // file exists
            } //try
            catch (e: ActivityNotFoundException) {
                Toast.makeText(
                    context,
                    context.getString(R.string.Open_Document_No_External_Application_Found) + doc.getFileName(),
                    Toast.LENGTH_LONG
                )
                    .show()
            }
            catch (e: Exception) {
                Toast.makeText(
                    context,
                    context.getString(R.string.Open_Document_Could_Not_Open_File_1) +
                            doc.getFileName() +
                            context.getString(R.string.Open_Document_Could_Not_Open_File_2),
                    Toast.LENGTH_LONG
                )
                    .show()
            }
        }
        else{
            Toast.makeText(
                context,
                context.getString(R.string.Open_Document_File_Not_Found_1) +
                        doc.getFileName() +
                        context.getString(R.string.Open_Document_File_Not_Found_2),
                Toast.LENGTH_LONG
            )
                .show()
        }
    }

    /**
     * The default icon is loaded up front and returned on every fallback path. That covers a null
     * or empty name, a missing path, and a file that Drawable.createFromPath cannot decode, which
     * returns null.
     */
    fun getIconFromPath(context: Context, iconFileName: String?): Drawable {
        val defaultIconId = R.drawable.ic_blur_on_black_24dp
        val defaultIcon = context.resources.getDrawable(
            defaultIconId,
            null
        )
        if(!iconFileName.isNullOrEmpty()){
            val app = App.applicationContext()
            val iconPath = app.getFileStreamPath(iconFileName)
            if(iconPath != null){
                if(iconPath.exists() && iconPath.isFile){
                    val drawable = Drawable.createFromPath(iconPath.absolutePath)
                    if(drawable != null){
                        return drawable
                    }
                }
            }
        }
        return defaultIcon
    }

    /**
     * The tint is set before rasterising. If the resource is a BitmapDrawable, drawableToBitmap
     * returns its bitmap directly, so the tint, the white background and the scale factor are not
     * baked into the result.
     */
    fun getScaledIconFromDrawable(context: Context, resourceId: Int, scaleFactor: Double = 1.0, imageColorId: Int = R.color.ProductIconDefaultColor): Bitmap{
        val drawable = context.resources.getDrawable(resourceId, null)
        drawable.setTint(getColorFromResource(context, imageColorId))
        return drawableToBitmap(drawable, Color.WHITE, scaleFactor)
    }

    /**
     * The bitmap takes the drawable's intrinsic size, so a drawable without a positive intrinsic
     * width and height cannot be rasterised this way.
     */
    private fun drawableToBitmap(drawable: Drawable, backgroundColor: Int = Color.WHITE, scaleFactor: Double = 1.0): Bitmap {
        if (drawable is BitmapDrawable) {
            return drawable.bitmap
        }

        val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        val backgroundPaint = Paint()
        backgroundPaint.color = backgroundColor
        // The background is filled first, so transparent pixels and the margin left by a scale
        // factor below 1 come out in backgroundColor.
        canvas.drawRect(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat(), backgroundPaint)

        drawable.setBounds(calculateBounds(canvas.width, canvas.height, scaleFactor))
        drawable.draw(canvas)

        return bitmap
    }

    /**
     * Only shrinks the drawable and never enlarges it. For example, 48x48 at 0.5 gives a scaled
     * size of 24 and offset 12, so the result is Rect(12, 12, 36, 36). Because the right and
     * bottom edges are computed as original minus offset, odd leftovers widen the result by one
     * pixel. For a width of 25 at 0.5, the scaled width is 12, the offset is 6, and the rect spans
     * 6 to 19, which is 13 pixels.
     */
    private fun calculateBounds(originalWidth: Int, originalHeight: Int, scaleFactor: Double): Rect {
        if (scaleFactor >= 1.0) {
            return Rect(0, 0, originalWidth, originalHeight)
        }

        val scaledWidth = (originalWidth * scaleFactor).toInt()
        val scaledHeight = (originalHeight * scaleFactor).toInt()
        val offsetX = (originalWidth - scaledWidth) / 2
        val offsetY = (originalHeight - scaledHeight) / 2

        return Rect(offsetX, offsetY, originalWidth - offsetX, originalHeight - offsetY)
    }

    /**
     * Takes the text after the last dot and upper-cases it. For example, "report.pdf" gives "PDF",
     * "a.tar.gz" gives "GZ" and ".hidden" gives "HIDDEN". A null or empty name, a name without a
     * dot, and a name ending in a dot all give null.
     */
    fun getFileExtentionFromFilename(filename: String?): String? {
        if(filename.isNullOrEmpty())
            return null
        val delimterIndex = filename.lastIndexOf(".")

        if(delimterIndex < 0){
            return null
        }
        val fileExtention = filename.substring(delimterIndex + 1, filename.length)
        val fileExtentionUppercase = fileExtention.toUpperCase()
        if(fileExtentionUppercase == ""){
            return null
        }
        return fileExtentionUppercase
    }

    /**
     * A null or empty text leaves whatever the TextView already shows, such as a layout default,
     * untouched.
     */
    fun overrideTextIfNotNullOrEmpty(textview: TextView, text: String?){
        if(!text.isNullOrEmpty()){
            textview.text = text
        }
    }

    fun getColorFromResource(context: Context, colorId: Int) : Int{
        return ContextCompat.getColor(context,  colorId)
    }

    fun setColorOfImage(context: Context, imageView: ImageView, colorId: Int) {
        imageView.setColorFilter(getColorFromResource(context, colorId))
    }

    /**
     * OR sets only the underline bit, and AND with its inverse clears only that bit, so other
     * paint flags such as anti-aliasing are kept.
     */
    fun underlineTextView(textview: TextView, underlined: Boolean = true){
        if(underlined)
            textview.paintFlags = textview.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        else
            textview.paintFlags = textview.paintFlags and Paint.UNDERLINE_TEXT_FLAG.inv()
    }

    /**
     * A null or empty tid returns at once, and neither callback is invoked in that case.
     */
    fun openComponentInfo(context: Context, tid: String?, onPreExecuteFunction: (() -> Unit)? = null, onPostExecuteFunction: (() -> Unit)? = null){
        if(tid.isNullOrEmpty())
            return
        val componentHandler = ComponentHandler(tid, "")
        ComponentLocationInfoRequestHandler(componentHandler, tid,  WeakReference(context), onPreExecuteFunction, onPostExecuteFunction).execute()
    }

    /**
     * Mirrors openComponentInfo but builds a LocationHandler for the same request task.
     */
    fun openTaggedLocationInfo(context: Context, tid: String?, onPreExecuteFunction: (() -> Unit)? = null, onPostExecuteFunction: (() -> Unit)? = null){
        if(tid.isNullOrEmpty())
            return
        val locationHandler = LocationHandler(tid, "")
        ComponentLocationInfoRequestHandler(locationHandler, tid,  WeakReference(context), onPreExecuteFunction, onPostExecuteFunction).execute()
    }

    /**
     * The stored URL is cleared only when it contains the login portal URL. For example, a saved
     * URL that includes LoginSettings.loginPortalUrl becomes "", while any other saved server URL
     * is kept for the next login.
     */
    fun logoutFromApp(context: Context){
        //Clear the stored login data and return to the login screen
        val prefs = context.getSharedPreferences("conexoLitePrefs", Context.MODE_PRIVATE)
        val editor = prefs.edit()

        val savedUrl = prefs.getString("url","")
        if(!savedUrl.isNullOrEmpty() && savedUrl.contains(LoginSettings.loginPortalUrl)) {
            editor.putString("url", "")
        }

        editor.putBoolean("auto_login", false)
        editor.putBoolean("DEMO_LOGIN", false)
        editor.putString("password", "")
        editor.putString("username", "")
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the login screen started next already reads the cleared values.
        editor.apply()

        val logout = Intent(context, LoginActivity::class.java)
        // CLEAR_TASK together with NEW_TASK removes every activity in the current task, so back
        // navigation cannot return to logged-in screens.
        logout.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(logout)

        // The context must be an Activity. Otherwise this cast throws ClassCastException after the
        // login screen has already been started.
        val activity = context as Activity
        activity.finish()
    }

    /**
     * Sets both properties so the view receives clicks and is drawn in its enabled state;
     * disableViewOnClick undoes both.
     */
    fun enableViewOnClick(view: View){
        view.isEnabled = true
        view.isClickable = true
    }

    fun disableViewOnClick(view: View){
        view.isEnabled = false
        view.isClickable = false
    }

    /**
     * The tint is applied to the drawable returned by DrawableCompat.wrap, so callers must use the
     * returned drawable rather than the one they passed in.
     */
    fun setTintColorDrawable(context: Context, drawable: Drawable, tintColor: Int = R.color.grey): Drawable{
        val wrappedDrawable = DrawableCompat.wrap(drawable)
        val color = getColorFromResource(context, tintColor)
        DrawableCompat.setTint(wrappedDrawable, color)
        return wrappedDrawable
    }

    /**
     * onPreExecute and onPostExecute run on the main thread and doInBackground on a worker thread.
     * Each invokes the matching caller callback before touching the loading indicator. The context
     * is held only weakly, so if it has been collected no indicator, document or toast is shown,
     * while the callbacks still run.
     */
    class DownloadDocument(
        context: Context,
        private val doc: Document,
        private val onPreExecuteFunction: (() -> Unit)? = null,
        private val onPostExecuteFunction: (() -> Unit)? = null): AsyncTask<Unit, Void, Boolean>(){
        private val contextWeakReference: WeakReference<Context> = WeakReference(context)

        override fun onPreExecute() {
            if (onPreExecuteFunction != null) {
                onPreExecuteFunction.invoke()
            }

            val context = contextWeakReference.get()

            if (context != null) {
                LoadIndicatorUtils.showLoadingIndicator(context as Activity)
            }
        }

        /**
         * An exception anywhere in the download yields false, which onPostExecute reports with the
         * download-failed toast.
         */
        override fun doInBackground(vararg params: Unit?): Boolean {
            var docLoaded = false
            var loaded = false
            try{
                val documentHandler = DocumentHandler()
                // The callback sets docLoaded, which is read right after the call returns, so the
                // result only counts if loadDocumentBinary invokes the callback before returning.
                documentHandler.loadDocumentBinary(doc,  HttpsConnection, App.applicationContext()) {
                    docLoaded = it
                }
                loaded = docLoaded
            }
            catch(e: Exception){
                // a failed download is reported as not loaded
            }
            return loaded
        }

        override fun onPostExecute(result: Boolean) {
            if (onPostExecuteFunction != null) {
                onPostExecuteFunction.invoke()
            }

            val context = contextWeakReference.get()

            if (context != null) {
                LoadIndicatorUtils.hideLoadingIndicator(context as Activity)
            }
            // On success, showDocument still checks that the file exists on disk before opening
            // it, so a reported success without a file shows the "file not found" toast.
            if(context != null) {
                if(result) {
                    showDocument(context, doc)
                }
                else{
                    Toast.makeText(
                        context,
                        context.getText(R.string.Download_Document_Could_Download_File_1).toString() +
                                doc.getFileName() +
                                context.getText(R.string.Download_Document_Could_Download_File_2).toString(),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

}
