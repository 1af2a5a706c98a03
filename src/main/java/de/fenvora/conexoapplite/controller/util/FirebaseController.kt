package de.fenvora.conexoapplite.controller.util

import android.content.Context
import android.os.Bundle

/**
 * The `FirebaseController` object provides a simple interface for initializing and managing
 * Firebase services within the application.
 */
object FirebaseController {
    /**
     * Every call below goes to this single instance, so its context and activation flags are
     * shared app-wide. initFirebase has to run first, or the other calls find no context.
     */
    private val firebaseFunctions = FirebaseFunctions()
    /**
     * Initializes Firebase services with the given context.
     *
     * @param context The context to use for Firebase initialization.
     */
    fun initFirebase(context: Context){
        // This only stores the context and writes the default preference. Collection stays off
        // until setFirebaseIfEnabledInSharedPreferences or activateFirebase is called.
        firebaseFunctions.initFirebase(context)
    }
    /**
     * Sets Firebase services to the state specified in the shared preferences.
     */
    fun setFirebaseIfEnabledInSharedPreferences(){
        // Both services follow the single "firebase" preference. When the key is missing or no
        // context was set, they are switched off.
        firebaseFunctions.setFirebaseIfEnabledInSharedPreferences()
    }
    /**
     * Activates or deactivates Firebase services based on the given `enable` parameter.
     *
     * @param enable `true` to enable Firebase services, `false` to disable them.
     */
    fun activateFirebase(enable:Boolean){

        firebaseFunctions.activateFirebase(enable)
    }
     /**
     * Returns `true` if Firebase services are currently enabled, `false` otherwise.
     *
     * @return `true` if Firebase services are currently enabled, `false` otherwise.
     */
    fun isFireBaseEnabled(): Boolean {
        return firebaseFunctions.isFireBaseEnabled()
    }
    /**
     * Sends an analytics log event with the given `event` and `bundle` to Firebase Analytics.
     *
     * @param event The name of the event to log.
     * @param bundle The data bundle to include with the event.
     */
    fun sendAnalyticsLOG(event: String, bundle: Bundle) {
        // This is dropped unless the preference is true. If it is true, analytics is switched on
        // first when it is not yet active.
        firebaseFunctions.sendAnalyticsLOG(event, bundle)
    }
     /**
     * Sends an exception to Firebase Crashlytics for analysis and reporting.
     *
     * @param t The [Throwable] object representing the exception to report.
     */
    fun sendCrashlyticsException(t: Throwable){
        firebaseFunctions.sendCrashlyticsException(t)
    }

}
