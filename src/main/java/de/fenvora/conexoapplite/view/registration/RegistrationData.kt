/*
 * Carries form input and device details used to start registration.
 */
package de.fenvora.conexoapplite.view.registration

data class RegistrationData(
    val companyName: String?,
    val userEMail: String?,
    val userName: String?,
    val deviceId: String,
    val deviceOS: String
)
