package de.fenvora.conexoapplite.customization

import de.fenvora.conexoapplite.view.login.ILoginSettings

/**
 * Login settings of this build. The demo login uses the service portal on this machine.
 */
object LoginSettings : ILoginSettings {
    override val useLoginScreen: Boolean = true
    /** shows the registration screen after the first login of a device */
    val useRegistryScreen: Boolean = true
    /**
     * Host and port only, without a scheme.
     */
    override val loginPortalUrl: String = "localhost:8443"
    override val loginPortalUsername: String = "demo"
    override val loginPortalPw: String = "demo"
}
