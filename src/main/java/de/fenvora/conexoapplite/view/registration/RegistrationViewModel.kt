/*
 * View model that starts a registration through RegistrationUseCase and exposes its progress as
 * read-only LiveData. The use case writes into the same mutable status object that the view
 * observes through registrationStatus.
 */
package de.fenvora.conexoapplite.view.registration

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class RegistrationViewModel(context: Context) : ViewModel() {

    private val _registrationStatus = MutableLiveData<RegistrationStatus>()
    fun registrationStatus(): LiveData<RegistrationStatus> = _registrationStatus

    private val useCase = RegistrationUseCase(context, _registrationStatus)

    fun startRegistration(data: RegistrationData) {
        useCase.startRegistration(data)
    }

    /**
     * Needed because the view model's constructor takes a Context. It ignores modelClass and
     * always returns a RegistrationViewModel, so the cast only holds when that class is requested.
     */
    class Factory(private val context: Context) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return RegistrationViewModel(context) as T
        }
    }
}
