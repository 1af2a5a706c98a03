/*
 * Base for handlers that turn scanned text into a UI_Info and keep a shared login token fresh
 * before requests. The token lives in Administration.authentification, so every subclass reads and
 * renews the same one. checkAuthentificationToken should run before a request that needs a valid
 * token.
 */
package de.fenvora.conexoapplite.controller.handler

import de.fenvora.conexoapplite.controller.admin.Administration
import de.fenvora.conexoapplite.controller.connection.IHttpsConnection
import de.fenvora.conexoapplite.model.exception.QrCodeFormatError
import de.fenvora.conexoapplite.model.exception.QrCodeValidationError
import de.fenvora.conexoapplite.model.exception.SyncException
import de.fenvora.conexoapplite.model.security.Authentification
import java.util.Calendar
import java.util.Date

abstract class DataRequestHandler {
    @Throws(SyncException::class, Exception::class)
    protected fun checkAuthentificationToken(con : IHttpsConnection) {
        val authentification: Authentification? = Administration.authentification
        if (authentification == null) {
            login(con)
        } else {
            val expDate = authentification.expirationDate
            val acdate = Calendar.getInstance()
            acdate.time = Date()
            // Renew 20 seconds early: a token expiring 15 s from now fails the check below and
            // triggers login, while one expiring 30 s from now is kept.
            acdate.add(Calendar.SECOND, 20)

            if (acdate.time >= expDate) {
                login(con)
            }
        }
    }

    @Throws(SyncException::class, Exception::class)
    private fun login(con : IHttpsConnection) {
        val auth = con.login(Administration.portalURL, Administration.user, Administration.pw)
        Administration.authentification = auth
    }

    @Throws(QrCodeFormatError::class, QrCodeValidationError::class, Exception::class)
    abstract fun handleScanData(text: String): UI_Info
}
