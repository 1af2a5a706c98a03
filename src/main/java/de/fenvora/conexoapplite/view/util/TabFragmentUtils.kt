package de.fenvora.conexoapplite.view.util

import android.content.Context
import de.braneto.serviceportal.enums.KeyValueType
import de.fenvora.conexoapplite.model.common.KeyValue
import de.fenvora.conexoapplite.view.listViewAdapter.generalTab.GeneralInfoKeyValueObject
import de.fenvora.conexoapplite.view.listViewAdapter.generalTab.GeneralInfoListViewSingleObject
import de.fenvora.conexoapplite.view.listViewAdapter.generalTab.GeneralKeyValueObjectHelper

object TabFragmentUtils {
    /**
     * Checks if single information item contains information.
     * If so, a GeneralInfoListViewSingleObject item is returned.
     *
     * @param title Title of item
     * @param name  Parameter name
     * @param value Parameter value
     * @return GeneralInfoListViewSingleObject item
     */
    fun getSingleObjectItem(title: String, name: String, value: String?): GeneralInfoListViewSingleObject? {
        // Empty or null values give null, so callers can skip items without content.
        return if (value != null && value != "") GeneralInfoListViewSingleObject(
                title, name,
                formatString(value)) else null
    }

    /**
     * Removes leading space characters and puts runs of space characters into one whitespace
     *
     * @param _text string to format
     * @return Formatted string
     */
    fun formatString(_text: String): String {
        var text = _text
        // Recursion strips one leading space per call, so a text with n leading spaces recurses n
        // times; an empty string is returned unchanged.
        if (text.isNotEmpty()) {
            if (text[0] == ' ') {
                text = formatString(text.substring(1))
            }
            if (text.contains("  ")) {
                // Each pass halves runs of spaces and recurses until no double space remains, e.g.
                // "a    b" becomes "a  b" and then "a b". Only the space character is handled;
                // tabs are kept.
                text = formatString(text.replace("  ", " "))
            }
        }
        return text
    }

    /**
     * Creates GeneralInfoKeyValueObject item with given number of attributes in ListViewSingleObject-Items
     *
     * @param context      The application context
     * @param headerTitle  Identifier of header to use for object
     * @param attributes   List of attributes to show in list
     * @return GeneralInfoKeyValueObject for a list of GeneralInfoListViewSingleObject items:
     * Each item contains a title, a parameter name and a value
     */
    fun getIndividualAttributesFromList(context: Context, headerTitle: Int,
                                        attributes: List<KeyValue>): GeneralInfoKeyValueObject {
        val title = context.resources.getString(headerTitle)
        val result = GeneralInfoKeyValueObject(title, ArrayList())
        // Only customer attributes are shown, sorted by key; null keys sort first and are then
        // dropped by the check below.
        attributes.
            filter { a -> isCustomKeyVisibleInUI(a) }.
            sortedBy { it.key }.
            forEach {
                // addSingleFilteredItem may receive null when the value is empty.
                if(!it.key.isNullOrEmpty()) result.addSingleFilteredItem(context, getSingleObjectItem(
                        GeneralKeyValueObjectHelper.generalInfoKeyValueParameterTitle,
                        it.key!!,
                        it.value))
            }
        return result
    }

    /**
     * Helper method to evaluate if a custom key is visible
     *
     * @param item
     * @return
     */
    private fun isCustomKeyVisibleInUI(item: KeyValue): Boolean {
        val type = item.type
        if (!type.isNullOrEmpty()) {
            val check = KeyValueType.CUSTOMER.name
            // The type must match the enum constant name exactly, including case.
            if (type == check) {
                return true
            }
        }
        return false
    }
}
