/*
 * Application subclass that stores itself in a static field when constructed, so other code can
 * reach it without a Context. It forwards Firebase setup calls to FirebaseController and supplies
 * IApp's resource-text and file-existence checks.
 */
package de.fenvora.conexoapplite

import android.app.Application
import androidx.annotation.StringRes
import de.fenvora.conexoapplite.controller.util.FirebaseController
import java.io.File

/**
 * die app, um globale Dinge zu haben
 */
open class App : Application(), IApp {

    companion object {
        private var instance: App? = null

        /**
         * The cast throws if no App has been constructed yet, since instance is still null then.
         */
        fun applicationContext(): App = instance as App
    }

    init {
        // Runs at construction, before any activity starts, so the accessor works from then on.
        instance = this
    }

    fun initialisateFirebase() {
        FirebaseController.initFirebase(this)
    }

    fun setFirebaseIfEnabledInSharedPreferences() {
        FirebaseController.setFirebaseIfEnabledInSharedPreferences()
    }

    fun activateFirebase(enable: Boolean) {
        FirebaseController.activateFirebase(enable)
    }


    override fun getTextFromResource(@StringRes id: Int): String = resources.getText(id).toString()

    override fun checkFileExists(fileNameOnFileSystem: String?): Boolean {
        // Null or empty names return false without touching the file system.
        if (fileNameOnFileSystem.isNullOrEmpty()) return false
        // Resolves the name inside the app's private files directory.
        val file: File? = applicationContext().getFileStreamPath(fileNameOnFileSystem)
        return (file != null && file.exists())
    }


}
