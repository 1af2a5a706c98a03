package de.fenvora.conexoapplite.controller.util.epc

import de.fenvora.conexoapplite.controller.handler.IInfoHandler
import de.fenvora.conexoapplite.controller.handler.location.LocationHandler

/**
 * Konstruktor für den Aufbau des epcInterpreters für Standort Tags
 *
 * Es erfolgt keinerlei Überprüfung der EPC.
 *
 * @throws Exception einiger wichtiger Vorbedingungen nicht erfüllt sind
 *
 * @param epc String des ausgelesenen Tags
 * @param tid String des ausgelesenen Tags (sollte validiert sein 24 Zeichen lange hex-Zahl
 */
class EPCInterpreterStandort(
    private val epc: String,
    private val tid: String
) : IEPCInterpreterStandort {

    /**
     * Only the TID is required; an empty EPC is accepted and passed to the LocationHandler
     * unchecked.
     */
    init {
        if (tid.isEmpty()) throw Exception(IEPCInterpreter.EXCEPTIONTEXT_NO_TID)
    }

    override val EPC: String get() {
        return epc
    }

    override val infoHandler: IInfoHandler get() {
        // Every read of this property builds a new LocationHandler.
        return LocationHandler(tid, epc)
    }
}
