package de.fenvora.conexoapplite.controller.util.epc

/**
 * Interface für das Bearbeiten von EPC-Codes von Produkten
 */
interface IEPCInterpreterBranetoProduct : IEPCInterpreter {
}
