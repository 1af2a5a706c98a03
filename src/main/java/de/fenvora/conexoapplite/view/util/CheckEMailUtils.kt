/*
 * Returns false for a null or empty string, and otherwise reports whether the whole string matches
 * the PatternsCompat email-address pattern.
 */
package de.fenvora.conexoapplite.view.util

import androidx.core.util.PatternsCompat

object CheckEMailUtils {

	fun checkEMailAddress(email: String?): Boolean {
        return if(email.isNullOrEmpty()) {
            false
        }
        else {
            PatternsCompat.EMAIL_ADDRESS.matcher(email).matches()
        }
    }
}
