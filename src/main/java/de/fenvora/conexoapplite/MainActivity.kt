/*
 * Launch activity that sets up Firebase, records the device's Android ID in Administration, then
 * opens LoginActivity.
 */
package de.fenvora.conexoapplite

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import de.fenvora.conexoapplite.controller.admin.Administration
import de.fenvora.conexoapplite.view.login.LoginActivity
import de.fenvora.conexoapplite.view.util.ActivityUtilClass

/**
 * inherits from ActivityUtilClass
 */
class MainActivity : ActivityUtilClass() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        App.applicationContext().initialisateFirebase()
        App.applicationContext().setFirebaseIfEnabledInSharedPreferences()
        setContentView(R.layout.activity_main)
        // ANDROID_ID is read from secure settings through this activity's content resolver.
        val deviceId: String = Settings.Secure.getString(
            this.contentResolver,
            Settings.Secure.ANDROID_ID
        )
        // Kept in the global Administration object so later code can read it without a Context.
        Administration.deviceID = deviceId
        startActivity(Intent(this, LoginActivity::class.java));
        // Removes this activity from the back stack, so Back from login does not return here.
        finish();
    }

}
