/*
 * Turns a numeric sync failure code into user-facing text resolved through
 * App.applicationContext() string resources. Construction runs init, which builds the ordered list
 * of solution hints once from reason. The error message is not stored; errorMessage rebuilds it on
 * every read. addSolution lets callers put extra hints in front of the generated ones. The
 * REASON_* constants in the companion are the only codes that get specific texts, and any other
 * int falls through to default branches.
 */
package de.fenvora.conexoapplite.model.exception

import de.fenvora.conexoapplite.App
import de.fenvora.conexoapplite.R
import java.util.LinkedList

/**
 * reason is compared by value against the REASON_* constants, and any other number takes the
 * fallback branches. httpCode is only stored; no shown method reads it.
 */
class SyncException(msg: String, val reason: Int, val httpCode: Int) : Exception(msg) {

    /**
     * Filled once in init and left mutable. Its backing LinkedList makes the front insert in
     * addSolution cheap.
     */
    val solutions: MutableList<String>

    /**
     * Resolved again on each access, so repeated reads perform the resource lookups again instead
     * of reusing a cached string.
     */
    val errorMessage: String
    get() {
        return createErrorMessage()
    }

    /**
     * Reading the application context here means an instance can only be built once
     * App.applicationContext() can return a context.
     */
    init {
        solutions = createSolutions()
    }

    /**
     * Maps reason to an ordered list of resource texts. For example, REASON_TIMEOUT (10) yields
     * three entries: CHECK_NETWORK_IN_RANGE, then CHECK_SERVER, then CONTACT_ADMIN.
     */
    private fun createSolutions(): MutableList<String> {
        val resultList: MutableList<String> = LinkedList<String>()

        when (reason) {
            // A format error deliberately gets no hints, so solutions starts empty for reason 1.
            REASON_FORMAT_ERROR -> {
            }

            REASON_USER_UNAUTHORIZED -> {
                resultList.add(App.applicationContext().getTextFromResource(R.string.CHECK_PERMISSIONS))
                resultList.add(App.applicationContext().getTextFromResource(R.string.CHECK_LOGIN_DATA))
            }

            REASON_SERVER_NOT_AVAILABLE -> {
                resultList.add(App.applicationContext().getTextFromResource(R.string.CHECK_SERVER))
                resultList.add(App.applicationContext().getTextFromResource(R.string.CHECK_CORRECT_NETWORK))
                resultList.add(App.applicationContext().getTextFromResource(R.string.CONTACT_ADMIN))
            }

            REASON_NETWORK_NOT_AVAILABLE -> {
                resultList.add(App.applicationContext().getTextFromResource(R.string.CHECK_NETWORK_ACTIVATED))
                resultList.add(App.applicationContext().getTextFromResource(R.string.CHECK_NETWORK_IN_RANGE))
            }

            REASON_INTERNAL_SERVER_ERROR -> resultList.add(App.applicationContext().getTextFromResource(R.string.CONTACT_ADMIN))

            REASON_TIME_DIFF -> {
                resultList.add(App.applicationContext().getTextFromResource(R.string.CHECK_TIME_SETTING))
                resultList.add(App.applicationContext().getTextFromResource(R.string.CONTACT_ADMIN))
            }

            REASON_NO_LOGIN_DATA -> resultList.add(App.applicationContext().getTextFromResource(R.string.LOGIN_AGAIN))

            REASON_CONEXO_SERVICE_NOT_AVAILABLE -> {
                resultList.add(App.applicationContext().getTextFromResource(R.string.TRY_AGAIN))
                resultList.add(App.applicationContext().getTextFromResource(R.string.CONTACT_ADMIN))
            }

            REASON_COMMUNICATION_ERROR -> {
                resultList.add(App.applicationContext().getTextFromResource(R.string.CHECK_CORRECT_NETWORK))
                resultList.add(App.applicationContext().getTextFromResource(R.string.TRY_AGAIN))
                resultList.add(App.applicationContext().getTextFromResource(R.string.CONTACT_ADMIN))
            }

            REASON_URL_ERROR -> resultList.add(App.applicationContext().getTextFromResource(R.string.CONTACT_ADMIN))

            REASON_TIMEOUT -> {
                resultList.add(App.applicationContext().getTextFromResource(R.string.CHECK_NETWORK_IN_RANGE))
                resultList.add(App.applicationContext().getTextFromResource(R.string.CHECK_SERVER))
                resultList.add(App.applicationContext().getTextFromResource(R.string.CONTACT_ADMIN))
            }

            REASON_SSL_HANDSHAKE -> {
                resultList.add(App.applicationContext().getTextFromResource(R.string.ACCEPT_CERTIFICATE))
                resultList.add(App.applicationContext().getTextFromResource(R.string.CONTACT_ADMIN))
            }

            REASON_DATA_NOT_AVAILABLE -> resultList.add(App.applicationContext().getTextFromResource(R.string.CONTACT_ADMIN))

            REASON_MISSING_ROLE_FOR_USING_CONEXO_LITE_API -> {
                resultList.add(App.applicationContext().getTextFromResource(R.string.CHECK_PERMISSIONS))
                resultList.add(App.applicationContext().getTextFromResource(R.string.CONTACT_ADMIN))
            }

            // REASON_UNKNOWN produces exactly the same three hints as the else branch below.
            REASON_UNKNOWN -> {
                resultList.add(App.applicationContext().getTextFromResource(R.string.CHECK_CORRECT_NETWORK))
                resultList.add(App.applicationContext().getTextFromResource(R.string.TRY_AGAIN))
                resultList.add(App.applicationContext().getTextFromResource(R.string.CONTACT_ADMIN))
            }

            else -> {
                // Reached for any code outside 0..14, such as -1 or 15.
                resultList.add(App.applicationContext().getTextFromResource(R.string.CHECK_CORRECT_NETWORK))
                resultList.add(App.applicationContext().getTextFromResource(R.string.TRY_AGAIN))
                resultList.add(App.applicationContext().getTextFromResource(R.string.CONTACT_ADMIN))
            }
        }

        return resultList
    }

    /**
     * Walks an if-else chain in which the first equal constant wins. Unlike createSolutions,
     * REASON_UNKNOWN gets its own text here. A code such as 42 therefore gets the Default message
     * but the same hints as unknown.
     */
    private fun createErrorMessage(): String {

        return if (reason == REASON_FORMAT_ERROR)
            App.applicationContext().getTextFromResource(R.string.Portal_Connection_Error_Message_Format_Error)
        else if (reason == REASON_USER_UNAUTHORIZED)
            App.applicationContext().getTextFromResource(R.string.Portal_Connection_Error_Message_User_Unauthorized)
        else if (reason == REASON_SERVER_NOT_AVAILABLE)
            App.applicationContext().getTextFromResource(R.string.Portal_Connection_Error_Message_Server_Not_Available)
        else if (reason == REASON_NETWORK_NOT_AVAILABLE)
            App.applicationContext().getTextFromResource(R.string.Portal_Connection_Error_Message_Network_Not_Available)
        else if (reason == REASON_INTERNAL_SERVER_ERROR)
            App.applicationContext().getTextFromResource(R.string.HTTPSConnection__ErrorPopup__Message__InternalServerError)
        else if (reason == REASON_COMMUNICATION_ERROR)
            App.applicationContext().getTextFromResource(R.string.Portal_Connection_Error_Message_Communication_Error)
        else if (reason == REASON_URL_ERROR)
            App.applicationContext().getTextFromResource(R.string.Portal_Connection_Error_Message_URL_Error)
        else if (reason == REASON_TIME_DIFF)
            App.applicationContext().getTextFromResource(R.string.Portal_Connection_Error_Message_Time_Diff)
        else if (reason == REASON_NO_LOGIN_DATA)
            App.applicationContext().getTextFromResource(R.string.Portal_Connection_Error_Message_No_Login_Data)
        else if (reason == REASON_TIMEOUT)
            App.applicationContext().getTextFromResource(R.string.Portal_Connection_Error_Message_Timeout)
        else if (reason == REASON_SSL_HANDSHAKE)
            App.applicationContext().getTextFromResource(R.string.Portal_Connection_Error_Message_SSL_Handshake)
        else if (reason == REASON_DATA_NOT_AVAILABLE)
            App.applicationContext().getTextFromResource(R.string.Portal_Connection_Error_Message_Data_Not_Available)
        else if (reason == REASON_CONEXO_SERVICE_NOT_AVAILABLE)
            App.applicationContext().getTextFromResource(R.string.Portal_Connection_Error_Message_Conexo_Service_Not_Available)
        else if (reason == REASON_MISSING_ROLE_FOR_USING_CONEXO_LITE_API)
            App.applicationContext().getTextFromResource(R.string.Portal_Connection_Error_Message_Missing_Role_EXCANGELITEDATA)
        else if (reason == REASON_UNKNOWN)
            App.applicationContext().getTextFromResource(R.string.Portal_Connection_Error_Message_Reason_Unknown)
        else
            App.applicationContext().getTextFromResource(R.string.Portal_Connection_Error_Message_Default)
    }

    /**
     * Inserting at index 0 puts the new hint before all generated ones, and repeated calls stack
     * newest-first. Duplicates are not checked.
     */
    fun addSolution(solution: String) {
        solutions.add(0, solution)
    }

    /**
     * The codes are plain vals numbered 0..14 without gaps. They must stay distinct, because if
     * two were equal, the first matching branch in each lookup would shadow the other.
     */
    companion object {

        val REASON_UNKNOWN = 0
        val REASON_FORMAT_ERROR = 1
        val REASON_USER_UNAUTHORIZED = 2
        val REASON_SERVER_NOT_AVAILABLE = 3
        val REASON_NETWORK_NOT_AVAILABLE = 4
        val REASON_INTERNAL_SERVER_ERROR = 5
        val REASON_COMMUNICATION_ERROR = 6
        val REASON_URL_ERROR = 7
        val REASON_TIME_DIFF = 8
        val REASON_NO_LOGIN_DATA = 9
        val REASON_TIMEOUT = 10
        val REASON_SSL_HANDSHAKE = 11
        val REASON_DATA_NOT_AVAILABLE = 12
        val REASON_CONEXO_SERVICE_NOT_AVAILABLE = 13
        val REASON_MISSING_ROLE_FOR_USING_CONEXO_LITE_API = 14

        /**
         * Kept fixed so that serialized instances stay compatible with the same class layout.
         */
        private const val serialVersionUID = -2250441804132875516L
    }
}
