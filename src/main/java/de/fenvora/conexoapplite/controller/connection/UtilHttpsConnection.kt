package de.fenvora.conexoapplite.controller.connection

import java.util.Locale

/*
    Hilfsfunktionen zur Aufbereitung der Service-Portal-URL
 */
class UtilHttpsConnection {

    companion object {

    /**
     * Bekommt eine Service-Portalurl die überprüft und dahingehend verändert wird, dass sie mit
     * https:// anfängt.
     * Entfernt /serviceportal und Slashes am Ende.
     *
     * @param [url] URL zum Service-Portal
     * @return URL Adresse zum Service-Portal
     */
    fun checkURL(url: String): String {
        return removeServicePortalFromURL(checkHttps(url))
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
        val urlTmp = url.trim()

        // Lowercasing uses the default locale here, unlike a fixed locale.
        val urlStart = urlTmp.toLowerCase().trim()

        // wenn http:// angegeben wurde, dann https:// daraus machen
        return when {
            urlStart.startsWith("http://") -> "https://" + urlTmp.subSequence(startIndex = 7, endIndex = urlTmp.length).toString()
            !urlStart.startsWith("https://") -> {
                // wenn https:// oder http:// nicht angegeben wurde, dann https:// voran stellen
                if (urlStart.startsWith("www")) "https://$urlTmp" else "https://$urlTmp"
            }
            else -> urlTmp
        }
    }

    /**
     * ServicePortal entfernen!
     *
     * Am Ende der URL-Adresse ServicePortal entfernen. Am Ende der URL-Adresse Slashes entfernen. Auch 2 Slashes nacheinander behandeln.
     *
     * @param [url] Domain-Name
     * @return aktueller Domain-Name
     */
    private fun removeServicePortalFromURL(url: String): String {
        var urlTmp = url.lowercase(Locale.ROOT).trim()
        urlTmp = removeLastSlashFromURL(urlTmp)
        // Removes only one trailing "serviceportal"; slashes are removed before and after so
        // "host/serviceportal//" becomes "host".
        urlTmp = urlTmp.removeSuffix("serviceportal")
        urlTmp = removeLastSlashFromURL(urlTmp)
        return urlTmp
    }

    /**
     * Slash vom Ende entfernen!
     *
     * Am Ende der URL-Adresse Slashes entfernen. Auch 2 Slashes nacheinander behandeln.
     *
     * @param [url] Domain-Name
     * @return aktueller Domain-Name
     */
    private fun removeLastSlashFromURL(url: String): String {
        // Recurses once per trailing slash. An empty string throws NoSuchElementException from
        // last(), which happens if the URL was only slashes or only "serviceportal".
        return if (url.last() == '/') removeLastSlashFromURL(url.removeSuffix("/")) else url
    }
}
}
