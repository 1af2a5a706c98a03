package de.fenvora.conexoapplite.view.util

import de.fenvora.conexoapplite.model.manufacturer.TrustedAttribute
import java.util.Locale

/**
 * Util class to filter trusted attributes and read their localized keys and values.
 */
object TrustedAttributeUtils {
    /**
     * Filters and sorts trusted attributes
     *
     * @return Set of trusted attributes to be displayed depending on PRIO: Only attributes with PRIO>0 are active
     */
    fun filterTrustedAttributes(items: Array<TrustedAttribute>): List<TrustedAttribute> {
        val filtered: MutableList<TrustedAttribute> = ArrayList()
        for (item in items) {
            val priority = item.prioInOverview
            // A null or zero priority hides the attribute; a negative one hides it too.
            if (priority != null && priority > 0) {
                filtered.add(item)
            }
        }
        // Sorts by ascending priority, so 1 comes first, and ties are broken by the key in the
        // current default locale.
        return filtered.sortedWith(compareBy({it.prioInOverview},{getTrustedAttributeKey(it)}))
    }

    /**
     * Returns trusted attribute key from given item according to given language or english key is returned.
     *
     * @param item Trusted Attribute entry
     * @param language Language shorthand, e.g.: "de_DE", "en_US"
     * @return Title of keyvalue according to language or English title
     */
    fun getTrustedAttributeKey(item: TrustedAttribute, language: String = Locale.getDefault().toString()): String {
        val keyvalues = item.trustedAttributeKeysI18N
        var defaultText = ""
        if (!keyvalues.isNullOrEmpty()) {
            for (keyvalue in keyvalues) {
                // The requested language wins immediately; the en_US title is only kept as a
                // fallback, and the last non-empty one found is used.
                if(keyvalue.language == language) {
                    val title = keyvalue.title
                    if(!title.isNullOrEmpty()) return title
                }
                if(keyvalue.language == "en_US") {
                    val title = keyvalue.title
                    if(!title.isNullOrEmpty()) defaultText = title
                }
            }
        }
        // Returns an empty string when neither the language nor en_US has a title.
        return defaultText
    }

    /**
     * Returns trusted attribute value from given item according to given language or english value is
     * returned.
     *
     * @param item Trusted Attribute entry
     * @param language Language shorthand, e.g.: "de_DE", "en_US"
     * @return Title of keyvalue according to language or English title
     */
    fun getTrustedAttributeValue(item: TrustedAttribute, language: String = Locale.getDefault().toString()): String {
        var defaultText = ""
        val value = item.value
        // A plain value takes precedence over any localized value, whatever the language.
        if(!value.isNullOrEmpty()) return value

        val keyvalues = item.trustedAttributeValuesI18N
        if (!keyvalues.isNullOrEmpty()) {
            for (keyvalue in keyvalues) {
                if(keyvalue.language == language) {
                    val title = keyvalue.title
                    if(!title.isNullOrEmpty()) return title
                }
                if(keyvalue.language == "en_US") {
                    val title = keyvalue.title
                    if(!title.isNullOrEmpty()) defaultText = title
                }
            }
        }
        return defaultText
    }

}
