package de.fenvora.conexoapplite.view.login

/**
 * The variables of this interface hold settings that can be edited
 * For tailoring the settings in this interface to your needs
 */
interface ILoginSettings {
    /** if you plan to Login the Users to the App via the LoginScreen
     * you need to activate this Flag
     */
    val useLoginScreen: Boolean
    /** the portalUrl to Login the Users to the App
     */
    val loginPortalUrl: String
    /** The Username/User Name to Login the Users to the App
     */
    val loginPortalUsername: String
    /** The Password to Login the Users to the App
     */
    val loginPortalPw: String
}
