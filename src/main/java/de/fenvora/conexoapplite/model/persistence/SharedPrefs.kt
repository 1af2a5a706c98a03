/*
 * Names one shared preference store: the store's file name plus the keys of the entries kept in
 * it.
 */
package de.fenvora.conexoapplite.model.persistence

object SharedPrefs {

    const val CONEXO_LITE_PREFS = "conexoLitePrefs"

    // entries
    const val AUTO_LOGIN = "auto_login"
    const val FIREBASE = "firebase"
    const val PW = "password"
    const val URL = "url"
    const val USER_NAME = "username"
    const val EMPTY = ""
    const val DEMO_LOGIN = "DEMO_LOGIN"
    const val STILL_REGISTERED = "still_registered"

}
