/*
 * Holds the known authority names as string constants, split by prefix into twenty-five APP_ names
 * and sixty-seven PORTAL_ names, plus one array that picks five of the PORTAL_ names. Each
 * constant's value is its own field name with "ROLE_" put in front, so a name and its value map
 * into each other by adding or stripping that prefix. The class has no methods or mutable fields;
 * it only gives the program one shared place for these strings, and every value is a compile-time
 * constant.
 */
package de.fenvora.conexoapplite.model.enums;

/**
 * known authorities
 */
public class Authority {
    /**
     * The APP_ group runs from here to APP_TASK_VIEW in ascending order of field name; a new name
     * should keep both that order and the "ROLE_" plus field name rule, as in APP_ADMIN_RESET
     * holding "ROLE_APP_ADMIN_RESET". These are static final String literals, so the Java compiler
     * copies their values into every class that reads them, and a changed value reaches only code
     * that is recompiled against it.
     */
    public static final String APP_ADMIN_EXPORTAUDITTRAIL = "ROLE_APP_ADMIN_EXPORTAUDITTRAIL";
    public static final String APP_ADMIN_RESET = "ROLE_APP_ADMIN_RESET";
    public static final String APP_ADMIN_VIEW = "ROLE_APP_ADMIN_VIEW";
    public static final String APP_MISC_ADD_NEW_MOBILE_DEVICES = "ROLE_APP_MISC_ADD_NEW_MOBILE_DEVICES";
    /**
     * The note names form a set of four, CREATE, EDITDELETE_ALL, EDITDELETE_OWN and VIEW, and the
     * PORTAL_ group repeats the same four under PORTAL_NOTE_; no value is shared between the two
     * sets, because the text right after "ROLE_" differs.
     */
    public static final String APP_NOTE_CREATE = "ROLE_APP_NOTE_CREATE";
    public static final String APP_NOTE_EDITDELETE_ALL = "ROLE_APP_NOTE_EDITDELETE_ALL";
    public static final String APP_NOTE_EDITDELETE_OWN = "ROLE_APP_NOTE_EDITDELETE_OWN";
    public static final String APP_NOTE_VIEW = "ROLE_APP_NOTE_VIEW";
    /**
     * Custom attribute names appear twice in the APP_ group, once under RFID_COMPONENT and once
     * under RFID_TAGGEDLOCATION, each time as a CREATEEDIT and VIEW pair; the PORTAL_ group has
     * matching pairs under PORTAL_COMPONENT_CUSTATTR and PORTAL_TAGGEDLOCATION_CUSTATTR.
     */
    public static final String APP_RFID_COMPONENT_CUSTATTR_CREATEEDIT = "ROLE_APP_RFID_COMPONENT_CUSTATTR_CREATEEDIT";
    public static final String APP_RFID_COMPONENT_CUSTATTR_VIEW = "ROLE_APP_RFID_COMPONENT_CUSTATTR_VIEW";
    public static final String APP_RFID_COMPONENT_DOCUMENT_CREATEEDIT = "ROLE_APP_RFID_COMPONENT_DOCUMENT_CREATEEDIT";
    public static final String APP_RFID_CREATEEDIT = "ROLE_APP_RFID_CREATEEDIT";
    public static final String APP_RFID_INSTALLCOMPONENT = "ROLE_APP_RFID_INSTALLCOMPONENT";
    public static final String APP_RFID_INSTALLRETROFIT = "ROLE_APP_RFID_INSTALLRETROFIT";
    public static final String APP_RFID_TAGGEDLOCATION_CUSTATTR_CREATEEDIT = "ROLE_APP_RFID_TAGGEDLOCATION_CUSTATTR_CREATEEDIT";
    public static final String APP_RFID_TAGGEDLOCATION_CUSTATTR_VIEW = "ROLE_APP_RFID_TAGGEDLOCATION_CUSTATTR_VIEW";
    public static final String APP_RFID_VIEW = "ROLE_APP_RFID_VIEW";
    public static final String APP_SETTINGS_AUTOSYNC = "ROLE_APP_SETTINGS_AUTOSYNC";
    public static final String APP_SETTINGS_AVAILABLE_OFFLINE = "ROLE_APP_SETTINGS_AVAILABLE_OFFLINE";
    public static final String APP_SETTINGS_SYNC = "ROLE_APP_SETTINGS_SYNC";
    public static final String APP_SETTINGS_VIEW = "ROLE_APP_SETTINGS_VIEW";
    /**
     * The four APP_TASK_ names end the APP_ group; the PORTAL_TASK_ names further down form a
     * separate set of seven with different suffixes, so no APP_TASK_ value equals a PORTAL_TASK_
     * value.
     */
    public static final String APP_TASK_CONDUCT = "ROLE_APP_TASK_CONDUCT";
    public static final String APP_TASK_FINISH = "ROLE_APP_TASK_FINISH";
    public static final String APP_TASK_USER_RELATED_TASK_SHOWEDIT = "ROLE_APP_TASK_USER_RELATED_TASK_SHOWEDIT";
    public static final String APP_TASK_VIEW = "ROLE_APP_TASK_VIEW";
    /**
     * The PORTAL_ group starts here and runs to PORTAL_USE_APP, again in ascending order of field
     * name, so every APP_ name in the list comes before every PORTAL_ name.
     */
    public static final String PORTAL_ADMIN_APPSETTINGS_VIEW = "ROLE_PORTAL_ADMIN_APPSETTINGS_VIEW";
    public static final String PORTAL_ADMIN_AUDITTRAIL_VIEW = "ROLE_PORTAL_ADMIN_AUDITTRAIL_VIEW";
    /**
     * The admin groups, locations, manufacturers, rating schemas, subtask templates and teams each
     * have CREATEEDIT, DELETE, RESTORE and VIEW names; locations add DOCUMENTATION, products add a
     * CUSTATTR pair, and users have DEACTIVATE in place of DELETE and RESTORE.
     */
    public static final String PORTAL_ADMIN_GROUP_CREATEEDIT = "ROLE_PORTAL_ADMIN_GROUP_CREATEEDIT";
    public static final String PORTAL_ADMIN_GROUP_DELETE = "ROLE_PORTAL_ADMIN_GROUP_DELETE";
    public static final String PORTAL_ADMIN_GROUP_RESTORE = "ROLE_PORTAL_ADMIN_GROUP_RESTORE";
    public static final String PORTAL_ADMIN_GROUP_VIEW = "ROLE_PORTAL_ADMIN_GROUP_VIEW";
    /**
     * The import and export names come in two pairs, a plain IMEXPORT_EXPORT and IMEXPORT_IMPORT
     * pair and a TAGGEDLOCATION pair; they are distinct strings, so a check for one of the pairs
     * does not match the other.
     */
    public static final String PORTAL_ADMIN_IMEXPORT_EXPORT = "ROLE_PORTAL_ADMIN_IMEXPORT_EXPORT";
    public static final String PORTAL_ADMIN_IMEXPORT_IMPORT = "ROLE_PORTAL_ADMIN_IMEXPORT_IMPORT";
    public static final String PORTAL_ADMIN_IMEXPORT_TAGGEDLOCATION_EXPORT = "ROLE_PORTAL_ADMIN_IMEXPORT_TAGGEDLOCATION_EXPORT";
    public static final String PORTAL_ADMIN_IMEXPORT_TAGGEDLOCATION_IMPORT = "ROLE_PORTAL_ADMIN_IMEXPORT_TAGGEDLOCATION_IMPORT";
    public static final String PORTAL_ADMIN_LICENSE_VIEW = "ROLE_PORTAL_ADMIN_LICENSE_VIEW";
    public static final String PORTAL_ADMIN_LOCATION_CREATEEDIT = "ROLE_PORTAL_ADMIN_LOCATION_CREATEEDIT";
    public static final String PORTAL_ADMIN_LOCATION_DELETE = "ROLE_PORTAL_ADMIN_LOCATION_DELETE";
    public static final String PORTAL_ADMIN_LOCATION_DOCUMENTATION = "ROLE_PORTAL_ADMIN_LOCATION_DOCUMENTATION";
    public static final String PORTAL_ADMIN_LOCATION_RESTORE = "ROLE_PORTAL_ADMIN_LOCATION_RESTORE";
    public static final String PORTAL_ADMIN_LOCATION_VIEW = "ROLE_PORTAL_ADMIN_LOCATION_VIEW";
    public static final String PORTAL_ADMIN_PASSWORDPOLICY_VIEW = "ROLE_PORTAL_ADMIN_PASSWORDPOLICY_VIEW";
    public static final String PORTAL_ADMIN_PDB_MANUFACTURER_CREATEEDIT = "ROLE_PORTAL_ADMIN_PDB_MANUFACTURER_CREATEEDIT";
    public static final String PORTAL_ADMIN_PDB_MANUFACTURER_DELETE = "ROLE_PORTAL_ADMIN_PDB_MANUFACTURER_DELETE";
    public static final String PORTAL_ADMIN_PDB_MANUFACTURER_RESTORE = "ROLE_PORTAL_ADMIN_PDB_MANUFACTURER_RESTORE";
    public static final String PORTAL_ADMIN_PDB_MANUFACTURER_VIEW = "ROLE_PORTAL_ADMIN_PDB_MANUFACTURER_VIEW";
    public static final String PORTAL_ADMIN_PDB_PRODUCT_CREATEEDIT = "ROLE_PORTAL_ADMIN_PDB_PRODUCT_CREATEEDIT";
    public static final String PORTAL_ADMIN_PDB_PRODUCT_CUSTATTR_CREATEEDIT = "ROLE_PORTAL_ADMIN_PDB_PRODUCT_CUSTATTR_CREATEEDIT";
    public static final String PORTAL_ADMIN_PDB_PRODUCT_CUSTATTR_VIEW = "ROLE_PORTAL_ADMIN_PDB_PRODUCT_CUSTATTR_VIEW";
    public static final String PORTAL_ADMIN_PDB_PRODUCT_DELETE = "ROLE_PORTAL_ADMIN_PDB_PRODUCT_DELETE";
    public static final String PORTAL_ADMIN_PDB_PRODUCT_RESTORE = "ROLE_PORTAL_ADMIN_PDB_PRODUCT_RESTORE";
    public static final String PORTAL_ADMIN_PDB_PRODUCT_VIEW = "ROLE_PORTAL_ADMIN_PDB_PRODUCT_VIEW";
    public static final String PORTAL_ADMIN_RATINGSCHEMA_CREATEEDIT = "ROLE_PORTAL_ADMIN_RATINGSCHEMA_CREATEEDIT";
    public static final String PORTAL_ADMIN_RATINGSCHEMA_DELETE = "ROLE_PORTAL_ADMIN_RATINGSCHEMA_DELETE";
    public static final String PORTAL_ADMIN_RATINGSCHEMA_RESTORE = "ROLE_PORTAL_ADMIN_RATINGSCHEMA_RESTORE";
    public static final String PORTAL_ADMIN_RATINGSCHEMA_VIEW = "ROLE_PORTAL_ADMIN_RATINGSCHEMA_VIEW";
    public static final String PORTAL_ADMIN_RFIDTAG_VIEW = "ROLE_PORTAL_ADMIN_RFIDTAG_VIEW";
    public static final String PORTAL_ADMIN_SUBTASKTEMPLATE_CREATEEDIT = "ROLE_PORTAL_ADMIN_SUBTASKTEMPLATE_CREATEEDIT";
    public static final String PORTAL_ADMIN_SUBTASKTEMPLATE_DELETE = "ROLE_PORTAL_ADMIN_SUBTASKTEMPLATE_DELETE";
    public static final String PORTAL_ADMIN_SUBTASKTEMPLATE_RESTORE = "ROLE_PORTAL_ADMIN_SUBTASKTEMPLATE_RESTORE";
    public static final String PORTAL_ADMIN_SUBTASKTEMPLATE_VIEW = "ROLE_PORTAL_ADMIN_SUBTASKTEMPLATE_VIEW";
    public static final String PORTAL_ADMIN_TEAM_CREATEEDIT = "ROLE_PORTAL_ADMIN_TEAM_CREATEEDIT";
    public static final String PORTAL_ADMIN_TEAM_DELETE = "ROLE_PORTAL_ADMIN_TEAM_DELETE";
    public static final String PORTAL_ADMIN_TEAM_RESTORE = "ROLE_PORTAL_ADMIN_TEAM_RESTORE";
    public static final String PORTAL_ADMIN_TEAM_VIEW = "ROLE_PORTAL_ADMIN_TEAM_VIEW";
    public static final String PORTAL_ADMIN_USER_CREATEEDIT = "ROLE_PORTAL_ADMIN_USER_CREATEEDIT";
    public static final String PORTAL_ADMIN_USER_DEACTIVATE = "ROLE_PORTAL_ADMIN_USER_DEACTIVATE";
    public static final String PORTAL_ADMIN_USER_VIEW = "ROLE_PORTAL_ADMIN_USER_VIEW";
    public static final String PORTAL_COMPONENT_CUSTATTR_CREATEEDIT = "ROLE_PORTAL_COMPONENT_CUSTATTR_CREATEEDIT";
    public static final String PORTAL_COMPONENT_CUSTATTR_VIEW = "ROLE_PORTAL_COMPONENT_CUSTATTR_VIEW";
    public static final String PORTAL_COMPONENT_EDIT = "ROLE_PORTAL_COMPONENT_EDIT";
    public static final String PORTAL_COMPONENT_VIEW = "ROLE_PORTAL_COMPONENT_VIEW";
    /**
     * The two MISC exchange names differ only by LITE in the middle, and their values are distinct
     * strings.
     */
    public static final String PORTAL_MISC_EXCHANGEDATA = "ROLE_PORTAL_MISC_EXCHANGEDATA";
    public static final String PORTAL_MISC_EXCHANGELITEDATA = "ROLE_PORTAL_MISC_EXCHANGELITEDATA";
    public static final String PORTAL_NOTE_CREATE = "ROLE_PORTAL_NOTE_CREATE";
    public static final String PORTAL_NOTE_EDITDELETE_ALL = "ROLE_PORTAL_NOTE_EDITDELETE_ALL";
    public static final String PORTAL_NOTE_EDITDELETE_OWN = "ROLE_PORTAL_NOTE_EDITDELETE_OWN";
    public static final String PORTAL_NOTE_VIEW = "ROLE_PORTAL_NOTE_VIEW";
    public static final String PORTAL_TAGGEDLOCATION_CREATEEDIT = "ROLE_PORTAL_TAGGEDLOCATION_CREATEEDIT";
    public static final String PORTAL_TAGGEDLOCATION_CUSTATTR_CREATEEDIT = "ROLE_PORTAL_TAGGEDLOCATION_CUSTATTR_CREATEEDIT";
    public static final String PORTAL_TAGGEDLOCATION_CUSTATTR_VIEW = "ROLE_PORTAL_TAGGEDLOCATION_CUSTATTR_VIEW";
    public static final String PORTAL_TAGGEDLOCATION_DELETE = "ROLE_PORTAL_TAGGEDLOCATION_DELETE";
    public static final String PORTAL_TAGGEDLOCATION_RESTORE = "ROLE_PORTAL_TAGGEDLOCATION_RESTORE";
    public static final String PORTAL_TAGGEDLOCATION_VIEW = "ROLE_PORTAL_TAGGEDLOCATION_VIEW";
    /**
     * The PORTAL_TASK_ names cover CREATEEDIT, DELETE, FINISH, PRINT, RATE, RESTORE and VIEW; only
     * FINISH and VIEW also exist under APP_TASK_.
     */
    public static final String PORTAL_TASK_CREATEEDIT = "ROLE_PORTAL_TASK_CREATEEDIT";
    public static final String PORTAL_TASK_DELETE = "ROLE_PORTAL_TASK_DELETE";
    public static final String PORTAL_TASK_FINISH = "ROLE_PORTAL_TASK_FINISH";
    public static final String PORTAL_TASK_PRINT = "ROLE_PORTAL_TASK_PRINT";
    public static final String PORTAL_TASK_RATE = "ROLE_PORTAL_TASK_RATE";
    public static final String PORTAL_TASK_RESTORE = "ROLE_PORTAL_TASK_RESTORE";
    public static final String PORTAL_TASK_VIEW = "ROLE_PORTAL_TASK_VIEW";
    /**
     * Last name of the PORTAL_ group; though APP occurs in the field name, it carries the PORTAL_
     * prefix and sorts last by field name.
     */
    public static final String PORTAL_USE_APP = "ROLE_PORTAL_USE_APP";

    /**
     * Lists five of the PORTAL_ names above by reference, so each element is the same string as
     * its constant, starting with "ROLE_PORTAL_ADMIN_PDB_PRODUCT_CREATEEDIT" and then the
     * manufacturer, component, tagged location and import names. Each of the five is a create,
     * edit or import name; no VIEW name and no APP_ name is in the array, and adding one here
     * needs no change to the constants themselves.
     */
    public static final String[] MAINTENANCE_CONTRACT_NEEDED = {
            PORTAL_ADMIN_PDB_PRODUCT_CREATEEDIT,
            PORTAL_ADMIN_PDB_MANUFACTURER_CREATEEDIT,
            PORTAL_COMPONENT_EDIT,
            PORTAL_TAGGEDLOCATION_CREATEEDIT,
            PORTAL_ADMIN_IMEXPORT_IMPORT
    };
}
