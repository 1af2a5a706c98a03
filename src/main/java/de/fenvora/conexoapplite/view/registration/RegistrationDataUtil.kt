/*
 * Checks registration data, returning localized error messages; an empty list means no check
 * failed.
 */
package de.fenvora.conexoapplite.view.registration

import android.content.Context
import de.fenvora.conexoapplite.R
import de.fenvora.conexoapplite.view.util.CheckEMailUtils

fun RegistrationData.checkRegistrationData(context: Context): List<String> {

    val errorMessages = mutableListOf<String>()

    // Null or empty e-mail is skipped; only a non-empty invalid one adds a message.
    if(userEMail != null && userEMail.isNotEmpty()) {
        if(!CheckEMailUtils.checkEMailAddress(userEMail)){
            errorMessages.add(
                context.getString(R.string.Register_ErrorNoCorrectEmail_Text))
        }
    }

    return errorMessages
}
