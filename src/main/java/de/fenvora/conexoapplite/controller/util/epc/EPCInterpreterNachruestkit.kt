package de.fenvora.conexoapplite.controller.util.epc

import de.fenvora.conexoapplite.controller.handler.IInfoHandler
import de.fenvora.conexoapplite.controller.handler.RetrofitHandler

/**
 * Konstruktor für den Aufbau des epcInterpreters für Nachrüstkit
 *
 * Die Überprüfung, ob die EPC für Nachrüstkit geeignet ist, wird an Retrofit übergeben
 *
 * @throws Exception einiger wichtiger Vorbedingungen nicht erfüllt sind
 *
 * @param epc String des ausgelesenen Tags
 * @param tid String des ausgelesenen Tags (sollte validiert sein 24 Zeichen lange hex-Zahl
 */
class EPCInterpreterNachruestkit(
    private val epc: String,
    private val tid: String
) : IEPCInterpreterNachruestkit {

    /**
     * The TID is checked before the EPC, so when both are empty the exception names the missing
     * TID.
     */
    init {
        if (tid.isEmpty()) throw Exception(IEPCInterpreter.EXCEPTIONTEXT_NO_TID)
        if (epc.isEmpty()) throw Exception(IEPCInterpreter.EXCEPTIONTEXT_NO_EPC)
    }

    override val EPC: String get() {
        return epc
    }

    override val infoHandler: IInfoHandler get() {
        // Every read of this property builds a new RetrofitHandler from the TID and EPC.
        return RetrofitHandler(tid, epc)
    }
}
