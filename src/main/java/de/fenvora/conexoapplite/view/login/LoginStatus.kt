/*
 * A sealed hierarchy of login states passed to the callback and the LiveData; failures sit under
 * LoginError so observers can match all of them in one branch.
 */
package de.fenvora.conexoapplite.view.login

import de.fenvora.conexoapplite.model.exception.SyncException

sealed class LoginStatus {
    object LoginStarted : LoginStatus()
    object LoginSuccessful : LoginStatus()
    sealed class LoginError : LoginStatus() {
        class LoginExceptionError(val exception: SyncException) : LoginError()
        class LoginTextError(val title: String, val text: List<String>) : LoginError()
        object LoginUnknownError : LoginError()
    }
}
