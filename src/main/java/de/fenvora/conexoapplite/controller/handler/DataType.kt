/*
 * Classifies scanned data as a component, a tagged location, or unknown.
 */
package de.fenvora.conexoapplite.controller.handler

enum class DataType {
    UNKNOWN,
    COMPONENT,
    TAGGED_LOCATION
}
