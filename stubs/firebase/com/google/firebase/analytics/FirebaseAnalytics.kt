// Stand-in for Firebase Analytics (not served by any registry here): it only logs what the app
// hands to it and sends nothing anywhere.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {

    companion object {
        private val instance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = instance
    }

    /**
     * Only logs. Unlike Firebase, the collection setting is neither applied nor kept.
     */
    fun setAnalyticsCollectionEnabled(enabled: Boolean) {
        Log.i("FirebaseAnalytics", "collection enabled: $enabled")
    }

    fun logEvent(name: String, params: Bundle?) {
        Log.i("FirebaseAnalytics", "event $name $params")
    }
}
