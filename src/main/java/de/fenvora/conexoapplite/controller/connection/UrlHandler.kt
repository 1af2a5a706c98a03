package de.fenvora.conexoapplite.controller.connection

import java.net.URL
import java.util.Locale

import javax.net.ssl.HttpsURLConnection

object UrlHandler {

    /**
     * The cast fails with ClassCastException for any address that does not start with https.
     */
    fun getConnection(adr: String): HttpsURLConnection {
        val url = URL(adr)
        return url.openConnection() as HttpsURLConnection
    }

    /**
     * Bekommt eine Service-Portalurl die überprüft und dahingehend verändert wird, dass sie mit
     * https:// anfängt.
     *
     * @param [url] URL zum Service-Portal
     * @return URL Adresse zum Service-Portal
     */
    fun checkURL(url: String): String {
        return checkHttps(url)
    }

    /**
     * Überprüfen, ob Nutzer am Anfang von Domain-Namen ein "https" angegeben hat.
     *
     * Bei "http" stattdessen "https" angeben!
     * Ohne Angabe "https", wird ein "https" am Anfang der URL-Adresse ergänzt!
     *
     * @param [url] Domain-Name
     * @return aktueller Domain-Name
     */
    private fun checkHttps(url: String): String {
        var urlTmp = url.trim()
        val urlStart: String = urlTmp.lowercase(Locale.getDefault()).trim()
        if (urlStart.startsWith("http://")) // wenn http:// angegeben wurde, dann https:// daraus machen
            urlTmp = "https://" + urlTmp.subSequence(7, urlTmp.length)
        else if (!urlStart.startsWith("https://")) {
            // wenn https:// oder http:// nicht angegeben wurde, dann https:// voran stellen
            urlTmp = if (urlStart.startsWith("www")) "https://$urlTmp" else "https://$urlTmp"
        }
        return urlTmp
    }
}
