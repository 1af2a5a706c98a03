// Stand-in for Firebase Crashlytics (not served by any registry here): it only logs what the app
// hands to it and sends nothing anywhere.
package com.google.firebase.crashlytics

import android.util.Log

class FirebaseCrashlytics private constructor() {

    companion object {
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }

    fun setCrashlyticsCollectionEnabled(enabled: Boolean) {
        Log.i("FirebaseCrashlytics", "collection enabled: $enabled")
    }

    /**
     * Only logs. Firebase Crashlytics would queue the exception as a non-fatal report.
     */
    fun recordException(throwable: Throwable) {
        Log.w("FirebaseCrashlytics", "recorded exception", throwable)
    }
}
