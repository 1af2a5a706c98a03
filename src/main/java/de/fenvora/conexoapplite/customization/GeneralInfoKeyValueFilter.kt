package de.fenvora.conexoapplite.customization

import de.fenvora.conexoapplite.view.listViewAdapter.generalTab.GeneralKeyValueObjectHelper.ComponentInfoVisibility
import de.fenvora.conexoapplite.view.listViewAdapter.generalTab.IGeneralInfoKeyValueFilter

/**
 * Visibility of the rows in the general info section of this build: every general field and every
 * individual attribute is shown.
 */
object GeneralInfoKeyValueFilter : IGeneralInfoKeyValueFilter {
    override val filterValuesInvisibleElements: List<String> = emptyList()

    override val filterValuesOptionalElements: List<String> = emptyList()

    /**
     * Only these general field keys are listed as visible; the default and attribute visibility
     * below are Show as well.
     */
    override val filterValuesVisibleElements: List<String> = listOf(
        "originalManufacturer", "componentType", "articleNumberExt", "customerArticleNumber",
        "productionDate", "batchNumber", "customerOrderNumber", "orderNumber",
        "manufacturerSerialnumber", "projectCodeword", "deliveryNumber", "deliveryDate",
        "articleDescriptionL"
    )

    /**
     * Show, like keyValueVisibility below, so keys outside the visible list are shown too.
     */
    override val defaultVisibility: ComponentInfoVisibility = ComponentInfoVisibility.Show

    override val keyValueVisibility: ComponentInfoVisibility = ComponentInfoVisibility.Show
}
