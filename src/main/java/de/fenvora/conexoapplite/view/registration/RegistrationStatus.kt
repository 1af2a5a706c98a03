/*
 * Lists the states a registration can report. All failures share the RegistrationError parent, so
 * one branch can catch them, and each carries validation messages, a SyncException or nothing.
 */
package de.fenvora.conexoapplite.view.registration

import de.fenvora.conexoapplite.model.exception.SyncException

sealed class RegistrationStatus {
    object RegistrationStarted : RegistrationStatus()
    object RegistrationSuccessful : RegistrationStatus()
    sealed class RegistrationError : RegistrationStatus() {
        class RegistrationTextError(val text: List<String>) : RegistrationError()
        class RegistrationExceptionError(val exception: SyncException) : RegistrationError()
        object RegistrationUnknownError : RegistrationError()
    }
}
