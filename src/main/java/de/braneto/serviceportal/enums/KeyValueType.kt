/*
 * Two-value enum separating customer entries from non-editable entries.
 */
package de.braneto.serviceportal.enums

enum class KeyValueType {
    CUSTOMER,
    NON_EDITABLE
}
