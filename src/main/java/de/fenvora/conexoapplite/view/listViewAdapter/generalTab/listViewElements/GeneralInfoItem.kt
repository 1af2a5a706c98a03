/*
 * Empty base type extended by the header, key-value and related-component items.
 */
package de.fenvora.conexoapplite.view.listViewAdapter.generalTab.listViewElements

abstract class GeneralInfoItem
{

}
