/*
 * Two-valued rating kind with no neutral or unset constant.
 */
package de.fenvora.conexoapplite.model.enums

enum class RatingType {

SKIPPED,
ACCOMPLISHED
}
