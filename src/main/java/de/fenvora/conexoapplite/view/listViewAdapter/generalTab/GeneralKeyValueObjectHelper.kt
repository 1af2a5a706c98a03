/*
 * Holds the reserved parameter title and the three visibility states that the key-value filtering
 * uses.
 */
package de.fenvora.conexoapplite.view.listViewAdapter.generalTab

class GeneralKeyValueObjectHelper {

    companion object {
        /**
         * checkItemVisibility compares titles against this value by exact equality, not by
         * substring.
         */
        val generalInfoKeyValueParameterTitle: String = "KeyValue"
    }

    enum class ComponentInfoVisibility {
        Show,
        DontShow,
        OptionalShow
    }
}
