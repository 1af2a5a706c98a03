package de.fenvora.conexoapplite.controller.connection

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

import com.google.gson.Gson

import de.fenvora.conexoapplite.App
import de.fenvora.conexoapplite.controller.admin.Administration
import de.fenvora.conexoapplite.controller.connection.model.ServerInfo
import de.fenvora.conexoapplite.controller.util.BundleBuilder
import de.fenvora.conexoapplite.controller.util.FirebaseController
import de.fenvora.conexoapplite.model.exception.NoNetworkException
import de.fenvora.conexoapplite.model.exception.SyncException
import de.fenvora.conexoapplite.model.security.Authentification
import de.fenvora.conexoapplite.view.registration.RegistrationData
import de.fenvora.conexoapplite.view.util.LogFunction

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.ProtocolException
import java.net.SocketTimeoutException
import java.nio.charset.Charset

import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLHandshakeException

/**
 * Verantwortlich für die HTTP Verbindung CONEXO -> SERVICE-PORTAL
 */
object HttpsConnection : IHttpsConnection {

    private const val restUrlRequest = "/ServicePortal/restApi/exchangelite/export/"
    private const val restUrlRequestWithReferences = "/ServicePortal/restApi/exchangelite/"
    private const val restURL = "/ServicePortal/restApi/exchangelite"
    private const val restUrlRegistry = "/ServicePortal/restApi/exchangelite/provideUserData"
    private const val restUrlRequestManufacturerSignature = "/ServicePortal/restApi/manufacturer/key"

    /**
     * Anmeldung an das Service-Portal.
     * Holt sich das Auth-Token.
     *
     * @param [url] Adresse vom Portal
     * @param [user] Benutzername
     * @param [pw] Passwort
     */
    override fun login(url: String, user: String, pw: String): Authentification {
        val urlTmp = UrlHandler.checkURL(url)
        // The portal URL is stored before login succeeds, so later requests use it even if the
        // login call throws.
        Administration.portalURL = urlTmp
        // The username and password go through Gson so that quotes and backslashes are escaped;
        // the trailing comma before the brace is accepted only by a lenient JSON parser.
        var json = "{\n"
        json += "\t\"username\": ${Gson().toJson(user)},\n"
        json += "\t\"password\": ${Gson().toJson(pw)},\n"
        json += "}"
        val responseString = send("$urlTmp/ServicePortal/restApi/login", "POST", json, null)
        return Gson().fromJson(responseString, Authentification::class.java)
    }

    /**
     * Ruft vom Service-Portal die Informationen zum Portal ab.
     */
    override fun requestPortalInfo(): ServerInfo {
        val uri = "${Administration.portalURL}/ServicePortal/restApi/info"
        val login = getLoginData()
        val responseString = send(uri, "GET", "", arrayOf(login))
        return Gson().fromJson(responseString, ServerInfo::class.java)
    }

    /**
     * Registrierung der Anwender adressiert an das Service-Portal.
     * Firma, E-Mail, Name, OS-Version und Geräte-ID
     *
     * @param [data] Benutzerdaten
     */
    @Throws(SyncException::class)
    override fun register(data: RegistrationData): Boolean {
        val urlRegistrierung = "${Administration.portalURL}$restUrlRegistry"
        var json = "{\n"
        // The key "data" is unquoted, so the body is not strict JSON.
        json += " data: "
        json += Gson().toJson("Company: ${data.companyName}" +
                " <br /> E-Mail: ${data.userEMail}" +
                " <br /> Name: ${data.userName}" +
                " <br /> OS-Version: ${data.deviceOS}" +
                " <br />Device ID: ${data.deviceId}")
        json += "\n}"
        return try {
            send(urlRegistrierung, "POST", json, arrayOf(getLoginData()))
            true
        } catch (e: Exception) {
            LogFunction.logText("HttpsConnection", e)
            throw e
        }

    }

    /** Anforderung einer Navigationsliste vom Portal.
     *
     * Es wird die Liste mit den Auswahlmöglichkeiten für die Navigation angefordert.
     */
    override fun requestExportList() {
        val responseString = send(
            "${Administration.portalURL}$restURL/exportlist",
            "GET",
            "",
            arrayOf(getLoginData())
        )
        // Parsen des JSON
        Administration.entityList = Gson().fromJson(responseString, Array<String>::class.java)
    }

    /**
     * Anforderung von Daten einer Tabelle vom Service-Portal, gefiltert nach einem Attribut.
     *
     * @param [entity] Tabellenname
     * @param [filterAttribute] z.B. lastSync=
     * @param [filterValue] format &, Order muss immer so wie angegeben sein
     */
    @Throws(Exception::class)
    override fun requestData(entity: String, filterAttribute: String, filterValue: String): String {
        val uri =
            Administration.portalURL + restUrlRequest + entity + "?filterAttribute=$filterAttribute&filterValue=$filterValue"
        return send(uri, "GET", "", arrayOf(getLoginData()))
    }

    /**
     * Anforderung der Stamm- und Bewegungsdaten eines Datensatzes in einem Stück
     * Beispiel type=tLagerBestand&attributeName=seriennummer&attributeValue=5900048
     * Return kann ein leerer Datensatz sein!
     */
    @Throws(Exception::class)
    override fun requestDataWithReferences(entity: String, filterValue: String): String {
        // filterValue is appended as the complete query string, for example
        // "type=...&attributeName=...&attributeValue=...".
        val uri = "${Administration.portalURL}$restUrlRequestWithReferences$entity?$filterValue"
        return send(uri, "GET", "", arrayOf(getLoginData()))
    }

    /**
     * Abgerufen wird der Signaturschlüssel, der dann zur Signaturabfrage benötigt wird
     * Der Hersteller muss zur Abfrage mit übergeben werden
     */
    @Deprecated(message = "Wird nach gesamter Umstellung auf CONEXO V2 nicht mehr benötigt")
    override fun requestManufacturerSignature(manufacturerID: String): String {
        val uri =
            "${Administration.portalURL}$restUrlRequestManufacturerSignature?id=$manufacturerID"
        return send(uri, "GET", "", arrayOf(getLoginData()))
    }

    /**
     * Bestimmung der Request-Daten.
     *
     * Header-Einträge anhand des Login-Status setzen!
     */
    private fun getLoginData(): Array<String> {
        val authentification = Administration.authentification
        if (authentification != null) {
            val token = authentification.tokenValue
            val tokenType = authentification.tokenType
            return arrayOf("Authorization", "$tokenType $token")
        }
        // Every authenticated request fails here before any network access when no token is
        // stored.
        throw SyncException("Permission denied", SyncException.REASON_USER_UNAUTHORIZED, -1)
    }

    /**
     * Senden einer Anfrage an das Portal.
     *
     * Baut die Verbindung mit bis zu 3 Versuchen auf und startet dann die Kommunikation.
     * Gibt die Antwort des Portals zurück.
     */
    @Throws(Exception::class)
    private fun send(
        url: String,
        requestType: String,
        data: String,
        requestProperties: Array<Array<String>>?
    ): String {
        var portalAnswer = ""
        var connectionTries = 1
        var communicationReady = false
        // Taken before the connection is opened, so the logged request time covers retries, the
        // request body and reading the whole answer.
        val timeNowMillis = System.currentTimeMillis()

        // True only when there is a body to send; it decides doOutput, so GET requests with an
        // empty body never open an output stream.
        val hasData = data.isNotEmpty()

        // One connection object serves every retry; HttpsURLConnection settings cannot be changed
        // after connect, which is why connect() sets them only on the first try.
        val connection = UrlHandler.getConnection(url)

        try {
            // At most three connect attempts: tries 1, 2 and 3, then the fourth increment throws
            // CONNECT_TIMEOUT.
            do {
                communicationReady =
                    connect(connection, requestType, requestProperties, connectionTries, hasData)
                if (!communicationReady) {
                    // Between failed attempts a missing network throws at once instead of spending
                    // the remaining tries.
                    checkNetwork()
                    connectionTries++
                    if (connectionTries > 3) {
                        throw SyncException(
                            "CONNECT_TIMEOUT",
                            SyncException.REASON_SERVER_NOT_AVAILABLE,
                            0
                        )
                    }
                }
            } while (!communicationReady)

            portalAnswer = doCommunication(connection, data)
            sendRequestTime(System.currentTimeMillis() - timeNowMillis, url)
        } catch (exSync: SyncException) {
            throw exSync
        } catch (exNoNet: NoNetworkException) {
            throw SyncException(
                "NO_NETWORK_AVAILABLE",
                SyncException.REASON_NETWORK_NOT_AVAILABLE,
                0
            )
        } catch (e: SSLHandshakeException) {
            throw SyncException(
                "SSL_HANDSHAKE_ERROR",
                SyncException.REASON_SSL_HANDSHAKE,
                0
            )
        } catch (e: Exception) {
            FirebaseController.sendCrashlyticsException(e)
            // An exception without a message is named by its class instead.
            throw SyncException(e.message ?: e.toString(), SyncException.REASON_UNKNOWN, 0)
        } finally {
            // Runs on success and on every failure, so the connection is always released; the
            // answer has already been read into a String by then.
            connection.disconnect()
        }
        return portalAnswer
    }

    /**
     * Verbindungsdaten senden.
     * Gemessen wird eine HTTP-Anfrage zu einem POST oder GET bei einem Portal
     *
     * @param [timeInMillis] Zeitdauer
     * @param [url] Adresse vom Portal
     */
    private fun sendRequestTime(timeInMillis: Long, url: String) {
        val bundle = BundleBuilder.createBundle()
        val urlWithoutSecurityData: String
        // Only the first 100 characters are logged, so long query strings with filter values are
        // cut off. Example: a 130-character URL is logged as its first 100 characters.
        if (url.length > 100) {
            urlWithoutSecurityData = url.substring(0, 100)
            bundle.putString("PortalURL", urlWithoutSecurityData)
        } else {
            bundle.putString("PortalURL", url)
        }
        bundle.putLong("RequestTime", timeInMillis)
        FirebaseController.sendAnalyticsLOG("PortalRequest", bundle)
    }

    /**
     * Aufbau einer Netzwerkverbindung!
     *
     * Header und Timeouts werden nur beim ersten Versuch gesetzt.
     */
    @Throws(SSLHandshakeException::class)
    private fun connect(
        con: HttpsURLConnection,
        requestType: String,
        requestProperties: Array<Array<String>>?,
        tries: Int,
        hasData: Boolean
    ): Boolean {
        try {
            // Request properties can only be set before the first connect; on later tries only
            // connect() is repeated.
            if (tries <= 1) {
                con.addRequestProperty("Content-Type", "application/json")
                con.addRequestProperty("Accept", "application/json; charset=UTF-8")
                con.addRequestProperty("conexo-app-id", Administration.deviceID)
                if (!requestProperties.isNullOrEmpty()) {
                    for (i in requestProperties.indices) {
                        con.addRequestProperty(requestProperties[i][0], requestProperties[i][1])
                    }
                }
                con.connectTimeout = 5000
                con.readTimeout = 30000
                con.doOutput = hasData
                con.doInput = true
                con.requestMethod = requestType
            }
            con.connect()
            return true
        } catch (e: SocketTimeoutException) {
            LogFunction.logText("HttpsConnection", e)
        } catch (e: SSLHandshakeException) {
            FirebaseController.sendCrashlyticsException(e)
            throw SyncException(
                "SSL_HANDSHAKE_ERROR",
                SyncException.REASON_SSL_HANDSHAKE,
                0
            )
        } catch (e: ProtocolException) {
            FirebaseController.sendCrashlyticsException(e)
            LogFunction.logText("HttpsConnection", e)
        } catch (e: IOException) {
            FirebaseController.sendCrashlyticsException(e)
            LogFunction.logText("HttpsConnection", e)
        }
        return false
    }

    /**
     * Kommunikation.
     *
     * Übertragung der Daten zum Server.
     * Abfrage, ob Daten zu senden sind.
     * Abfrage des HTTP-Codes.
     * Wenn dieser 503 ist, dann bedeutet das, der Server ist gerade überlastet und die aktuelle Synchronisation ist abgebrochen!
     */
    @Throws(SyncException::class)
    private fun doCommunication(con: HttpsURLConnection, data: String): String {
        var communicationtries = 0
        // Up to four passes, since the check runs after the increment: passes 1 to 4, then
        // TIMEOUT_READ. Only a read timeout repeats; any non-200 code throws on the first pass.
        do {
            communicationtries++
            try {
                if (data.isNotEmpty()) {
                    // The body is written as UTF-8, the platform default on Android, matching the
                    // JSON content type.
                    con.outputStream.use { os ->
                        os.write(data.toByteArray())
                        os.flush()
                        os.close()
                    }
                }
                val responseCode = con.responseCode
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    return readPortalAnswer(con)
                } else {
                    checkHttpErrorResponse(responseCode)
                }
            } catch (e: SocketTimeoutException) {
                // A timeout with an active network falls through to the next pass; without a
                // network it throws NO_NETWORK_AVAILABLE.
                checkNetwork()
            }
        } while (communicationtries <= 3)
        throw SyncException("TIMEOUT_READ", SyncException.REASON_TIMEOUT, 0)
    }

    /**
     * Überprüfen des Netzwerks.
     */
    private fun checkNetwork() {
        val cm = App.applicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)
        if (cm is ConnectivityManager) {
            // available after API 23!
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                val active = cm.activeNetworkInfo
                if (active == null || !active.isConnected) {
                    throw SyncException(
                        "NO_NETWORK_AVAILABLE",
                        SyncException.REASON_NETWORK_NOT_AVAILABLE,
                        -1
                    )
                }
            } else {
                val capabilities = cm.getNetworkCapabilities(cm.activeNetwork)
                // Only cellular or Wi-Fi count as a network; any other transport, such as Ethernet
                // alone, is treated as no network.
                if (capabilities == null
                    || !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                    && !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                ) {
                    throw SyncException(
                        "NO_NETWORK_AVAILABLE",
                        SyncException.REASON_NETWORK_NOT_AVAILABLE,
                        -1
                    )
                }
            }
        }
    }

    /**
     * Stellt fest, welcher Fehler seitens des Servers an den Client gesendet wurde
     * 401 - kein Zugriff, falsches Passwort, kein Token, etc.
     */
    private fun checkHttpErrorResponse(state: Int) {
        if (state == 400) {
            throw SyncException("JSON Error", SyncException.REASON_FORMAT_ERROR, state)
        } else if (state == 401) {
            throw SyncException("Permission denied", SyncException.REASON_USER_UNAUTHORIZED, state)
        } else if (state == 500) {
            throw SyncException("Server Error", SyncException.REASON_INTERNAL_SERVER_ERROR, state)
        } else if (state == 503) {
            throw SyncException(
                "Conexo service not available",
                SyncException.REASON_CONEXO_SERVICE_NOT_AVAILABLE,
                state
            )

        } else {
            when (state) {
                403 -> throw SyncException(
                    "Permission denied",
                    SyncException.REASON_USER_UNAUTHORIZED,
                    state
                )
                404 -> throw SyncException(
                    "Data not available",
                    SyncException.REASON_DATA_NOT_AVAILABLE,
                    state
                )
                405 -> throw SyncException("URL Error", SyncException.REASON_FORMAT_ERROR, state)
                else -> throw SyncException(
                    "Communication Error",
                    SyncException.REASON_COMMUNICATION_ERROR,
                    state
                )
            }
        }
    }

    /**
     * Antwort vom PortalAnswer lesen
     */
    private fun readPortalAnswer(con: HttpsURLConnection): String {
        // Size of the read buffer only, not a limit on the answer; the loop reads until end of
        // stream.
        val bufferSize = 64000
        val buffer = ByteArray(bufferSize)
        val inStream = con.inputStream
        val encoding = Charset.forName("UTF-8")

        val answerBytes = ByteArrayOutputStream()
        var bytesRead = inStream.read(buffer)

        while (bytesRead != -1) {
            // The chunks are collected as bytes and decoded once, so a multi-byte UTF-8 character
            // split across two reads stays whole.
            answerBytes.write(buffer, 0, bytesRead)
            bytesRead = inStream.read(buffer)
        }
        inStream.close()
        return String(answerBytes.toByteArray(), encoding)
    }

    /**
     * Herunterladen von Dokumenten: Fotos oder PDFs
     *
     * @param [adr] Zugriffsadresse für den Dokumentendownload
     * @return [InputStream]
     */
    override fun startDocumentDownload(adr: String): InputStream? {
        val uriPortal = Administration.portalURL + adr

        val con: HttpsURLConnection = UrlHandler.getConnection(uriPortal)
        val login = getLoginData()
        con.addRequestProperty(login[0], login[1])
        // This header name uses an underscore, while connect() sends "conexo-app-id" with a
        // hyphen.
        con.addRequestProperty("conexo_app_id", Administration.deviceID)
        con.connectTimeout = 5000
        con.readTimeout = 30000
        con.doOutput = false
        con.doInput = true
        con.requestMethod = "GET"
        con.connect()

        if (con.responseCode == HttpURLConnection.HTTP_OK) {
            // On 200 the caller receives the open stream and must close it; the connection is not
            // disconnected here.
            return con.inputStream
        }
        // Any other status returns null without telling the caller the code.
        con.disconnect()
        return null
    }

}
