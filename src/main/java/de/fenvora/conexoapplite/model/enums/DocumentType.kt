/*
 * Fixed set of fifteen document kinds, several prefixed USER_; inserting a constant shifts the
 * ordinals of every later one.
 */
package de.fenvora.conexoapplite.model.enums

enum class DocumentType {

    CERTIFICATION,
    PRODUCT_ICON,
    DOWNLOAD_ICON,
    DOWNLOAD_FILE,
    LICENSE_ORDER_UPLOAD,
    LICENSE_ORDER_MENU,
    PRODUCT_DOCUMENT,
    USER_PICTURE,
    ACTION_PICTURE,
    USER_PRODUCT_ICON,
    USER_LOCATION_DOCUMENT,
    USER_COMPONENT_DOCUMENT,
    USER_PRODUCT_DOCUMENT,
    USER_WORKFLOWSTEPTEMPLATE_DOCUMENT,
    USER_NOTE_DOCUMENT
}
