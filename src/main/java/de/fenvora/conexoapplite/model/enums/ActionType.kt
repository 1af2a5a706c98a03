/*
 * Fixed set of six action kinds; declaration order sets each ordinal.
 */
package de.fenvora.conexoapplite.model.enums

enum class ActionType {

NEW,
INSTALL,
UNINSTALL,
PLANNED,
SKIPPED,
OTHER
}
