package de.fenvora.conexoapplite.view.registration

import android.content.Context
import androidx.lifecycle.MutableLiveData
import java.lang.ref.WeakReference

/**
 * Publishes registration progress to the given LiveData: it posts RegistrationStarted, runs
 * RegistrationFunction, and forwards that task's result. postValue is used for every update, so it
 * can be called from any thread.
 */
class RegistrationUseCase(
    private val context: Context,
    private val registrationStatus: MutableLiveData<RegistrationStatus>
) {

    fun startRegistration(data: RegistrationData) {
        registrationStatus.postValue(RegistrationStatus.RegistrationStarted)
        RegistrationFunction(
            data,
            WeakReference(context)
        ) { result ->
            observeRegistrationResult(result)
        }.execute()
    }

    /**
     * RegistrationFunction only ever sends RegistrationSuccessful or a RegistrationError, so the
     * empty else branch just completes the match.
     */
    private fun observeRegistrationResult(result: RegistrationStatus) {
        when (result) {
            is RegistrationStatus.RegistrationSuccessful -> {
                // The flag is saved before success is posted, so observers that react to success
                // can already read it.
                saveRegistrationSuccessfulInSharedPreferences()
                registrationStatus.postValue(RegistrationStatus.RegistrationSuccessful)
            }
            is RegistrationStatus.RegistrationError -> {
                registrationStatus.postValue(result)
            }
            else -> {}
        }
    }

    /**
     * Sets "still_registered" to true in the private "conexoLitePrefs" file; the outer apply
     * writes it in the background without blocking the caller.
     */
    private fun saveRegistrationSuccessfulInSharedPreferences() {
        context.getSharedPreferences(
            "conexoLitePrefs",
            Context.MODE_PRIVATE
        ).edit().apply {
            putBoolean("still_registered", true)
        }.apply()
    }
}
