package de.fenvora.conexoapplite.view.util

import android.app.AlertDialog
import android.content.Context
import android.text.SpannableString
import android.text.util.Linkify
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import de.fenvora.conexoapplite.R
import de.fenvora.conexoapplite.model.exception.SyncException

/**
 * Util class to show PopUp dialogs via showPopup.
 */
object PopupUtils {
    /**
     * Shows a PopUp with given text and an OK button, returns a callback to call after OK button is pressed.
     *
     * @param context
     * @param title
     * @param text
     * @param callbackValue
     * @param callback
     */
    fun showPopup(context: Context, title: String, text: String,
                  callbackValue: Boolean? = null, callback: Function1<Boolean, Unit>? = null) {
        // The dialog is not cancelable, so OK is the only way to close it and the only point where
        // the callback can run.
        val builder = AlertDialog.Builder(context)
        builder.setMessage(text).setCancelable(false).setPositiveButton(context.getString(R.string.GeneralPurpose__OK)) { _, _ ->
            if (callback != null && callbackValue != null) {
                callback(callbackValue)
            }
        }.setTitle(title)
        val alert: AlertDialog = builder.create()
        alert.show()
    }

    /**
     * Shows a PopUp with given list of text strings and an OK button, returns a callback to call after OK button is pressed.
     *
     * @param context Context
     * @param title Title in PopUp
     * @param text List of texts to show
     * @param callbackValue Parameter value for callback
     * @param callback function to call after OK button has been pressed
     */
    fun showPopup(context: Context, title: String, text: List<String>,
                  callbackValue: Boolean? = null, callback: Function1<Boolean, Unit>? = null) {
        // Delegates to the single-text overload, so the list is shown as one message joined by
        // line breaks; an empty list gives an empty message.
        showPopup(context, title, getStringFromStringList(text),
            callbackValue, callback)
    }

    /**
     * Shows a PopUp with given SyncException content
     *
     * @param context Context
     * @param exception Exception containg attributes for error message and possible solutions
     */
    fun showPopup(context: Context, exception: SyncException) {
        // The exception's error message becomes the title and its solutions become the body; no
        // callback is attached.
        showPopup(context, exception.errorMessage, getStringFromStringList(exception.solutions))
    }

    /**
     * Create string with line breaks using a given list of strings
     *
     * @param items
     * @return
     */
    fun getStringFromStringList(items: List<String>): String {
        // An empty list yields an empty string, and a single item yields that item with no line
        // break added.
        return items.joinToString(UiUtils.getLineBreak()){ it }
    }

    /**
     * Shows a PopUp with given text an URL as link.
     *
     * @param context
     * @param title
     * @param description
     * @param linktext
     * @param link
     * @param callbackValue
     * @param callback
     */
    fun showPopup(context: Context, title: String, description: String, linktext: String, link: String,
                  callbackValue: Boolean? = null, callback: Function1<Boolean, Unit>? = null) {
        val builder = AlertDialog.Builder(context)
        // This spannable is linkified but never shown; the TextView below gets the plain link and
        // linkifies it itself through autoLinkMask.
        val s = SpannableString(link)
        Linkify.addLinks(s, Linkify.ALL)

        // The text ends with the link caption and a line break, so the link view set below appears
        // directly under it.
        val text = description + UiUtils.getLineBreak() + UiUtils.getLineBreak() + linktext + UiUtils.getLineBreak()
        val linkTextView = TextView(context, null, 0, android.R.style.TextAppearance_Medium)
        linkTextView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        linkTextView.gravity = Gravity.CENTER_HORIZONTAL
        linkTextView.isClickable = true
        linkTextView.autoLinkMask = Linkify.ALL
        // The link colour is needed because autoLinkMask styles the link text but would otherwise
        // use the theme's default link colour.
        linkTextView.setLinkTextColor(ContextCompat.getColor(context, R.color.TextViewUrlLinkColor));
        linkTextView.text = link
        // A fixed content description lets UI tests find the link view.
        linkTextView.contentDescription = "PopupLinkText"
        // Message and custom view are both set: the message holds the description and caption, and
        // the view holds only the clickable link.
        builder.setMessage(text)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.GeneralPurpose__OK)) { _, _ ->
                    if (callback != null && callbackValue != null) {
                        callback.invoke(callbackValue)
                    }
                }.setTitle(title).setView(linkTextView)
        val alert: AlertDialog = builder.create()
        alert.show()
    }
}
