/*
 * Describes filter settings as three string lists, grouped by visibility, plus a default
 * visibility and a key-value visibility.
 */
package de.fenvora.conexoapplite.view.listViewAdapter.generalTab

interface IGeneralInfoKeyValueFilter
{
    val filterValuesInvisibleElements: List<String>

    val filterValuesOptionalElements: List<String>

    val filterValuesVisibleElements: List<String>

    val defaultVisibility: GeneralKeyValueObjectHelper.ComponentInfoVisibility

    val keyValueVisibility: GeneralKeyValueObjectHelper.ComponentInfoVisibility
}
