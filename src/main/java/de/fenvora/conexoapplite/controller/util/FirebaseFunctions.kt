package de.fenvora.conexoapplite.controller.util

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import de.fenvora.conexoapplite.view.util.LogFunction
import java.util.Locale

class FirebaseFunctions{
    private var context : Context? = null
    private var firebaseAnalytics: FirebaseAnalytics? = null
    private var firebaseAnalyticsActivated = false
    private var firebaseCrashlytics : FirebaseCrashlytics? = null
    private var firebaseCrashlyticsActivated = false
    fun initFirebase(context : Context) {
        this.context = context
        // The key is written only when absent, so a choice the user already saved is never
        // overwritten.
        setFirebaseFlagIfNotExists()
    }
     /**
     * Activates the Firebase features if they are enabled by the "firebase" flag in the shared preferences.
     */
    fun setFirebaseIfEnabledInSharedPreferences(){
        activateFirebase(isFireBaseEnabled())
    }
     /**
     * This method activates or deactivates Firebase Analytics and Crashlytics based on the given [enable] flag.
     *
     * If [enable] is true, then both Firebase Analytics and Crashlytics are enabled.
     * Otherwise, both Firebase Analytics and Crashlytics are disabled.
     *
     * When Crashlytics gets newly activated, the system language is logged as a "SystemLanguage" event.
     *
     * @param enable A boolean flag indicating whether to enable or disable Firebase Analytics and Crashlytics.
     */
    fun activateFirebase(enable: Boolean){
        // Analytics has to be switched on before Crashlytics. Enabling Crashlytics logs a
        // "SystemLanguage" event through analytics.
        activateFirebaseAnalytics(enable)
        activateFirebaseCrashlytics(enable)
    }
    private fun activateFirebaseAnalytics(activate: Boolean){
        // Without a context, neither the instance nor the flag changes, so a later call starts
        // from the same state.
        if (context==null){
            LogFunction.logText("FirebaseFunction","Context not found. Did you called init-Function?")
            return
        }
        if (firebaseAnalytics == null){
            firebaseAnalytics = FirebaseAnalytics.getInstance(context!!)
        }
        firebaseAnalytics!!.setAnalyticsCollectionEnabled(activate)
        firebaseAnalyticsActivated = activate
    }
    private fun activateFirebaseCrashlytics(activate:Boolean){
        if (context==null){
            LogFunction.logText("FirebaseFunction","Context not found. Did you called init-Function?")
            return
        }
        if (firebaseCrashlytics == null){
            firebaseCrashlytics = FirebaseCrashlytics.getInstance()
        }
        firebaseCrashlytics!!.setCrashlyticsCollectionEnabled(activate)
        // The language event is sent only on a switch from inactive to active, not on every call
        // with true. Locale.getDefault().toString() gives values such as "de_DE".
        if (activate && !firebaseCrashlyticsActivated){
            val param = BundleBuilder.createBundle()
            param.putString("Language", Locale.getDefault().toString())
            sendAnalyticsLOG("SystemLanguage", param)
        }
        firebaseCrashlyticsActivated = activate
    }
    private fun setFirebaseFlagIfNotExists() {
        // This only logs. The null-safe calls below then skip the write.
        if (context==null){
            LogFunction.logText("FirebaseFunction","Context not found. Did you called init-Function?")
        }
        val sharedPreferences = context?.getSharedPreferences("conexoLitePrefs", Context.MODE_PRIVATE)
        if (sharedPreferences==null || !sharedPreferences.contains("firebase")) {
            // The default is opt-in (true) for a preferences file that has no "firebase" entry
            // yet.
            sharedPreferences?.edit()?.putBoolean("firebase", true)?.apply()
        }
    }
    fun isFireBaseEnabled(): Boolean{
        // Both checks read the same "firebase" key, so they always agree. Without a context, the
        // result is false.
        return fireBaseCrashlyticsEventsEnabled() && fireBaseAnalyticEventsEnabled()
    }
    private fun fireBaseCrashlyticsEventsEnabled() : Boolean{
        val sharedPreferences = context?.getSharedPreferences("conexoLitePrefs", Context.MODE_PRIVATE)
        return sharedPreferences?.getBoolean("firebase",false)?: false
    }
    private fun fireBaseAnalyticEventsEnabled(): Boolean{
        val sharedPreferences = context?.getSharedPreferences("conexoLitePrefs", Context.MODE_PRIVATE)
        return sharedPreferences?.getBoolean("firebase",false)?: false
    }
    fun sendAnalyticsLOG(event:String, bundle: Bundle){
        if (fireBaseAnalyticEventsEnabled()){
            // A pending activation is done lazily here, so events work even if activateFirebase
            // was never called but the preference is true.
            if (!firebaseAnalyticsActivated){
                activateFirebaseAnalytics(true)
            }
            firebaseAnalytics?.logEvent(event,bundle)
        }
    }
    fun sendCrashlyticsException(t:Throwable){
        if (fireBaseCrashlyticsEventsEnabled()){
            // Activating here may itself log the "SystemLanguage" event before the exception is
            // recorded.
            if (!firebaseCrashlyticsActivated){
                activateFirebaseCrashlytics(true)
            }
            firebaseCrashlytics?.recordException(t)
        }
    }
}
