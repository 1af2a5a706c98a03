package de.fenvora.conexoapplite.view.util

import android.util.Log

import java.io.PrintWriter
import java.io.StringWriter

/**Klasse zur vereinfachten Ausgabe von Logtexten */
object LogFunction {

    /** Erzeuge einen Logeintrag
     * @param text */
    fun logText(tag: String, text: String){
        // Every message is logged at error level, whatever its content.
        Log.e(tag, text)
    }

    /** Erzeugt einen Log-Fehler-Eintrag
     * @param throwable: der Fehler, welcher dargestellt werden soll */
    fun logText(tag: String, throwable: Throwable){
        val errors = StringWriter()
        // Writes the full stack trace, including causes, into a string so it goes into a single
        // log entry.
        throwable.printStackTrace(PrintWriter(errors))
        logText(tag, errors.toString())
    }

}
