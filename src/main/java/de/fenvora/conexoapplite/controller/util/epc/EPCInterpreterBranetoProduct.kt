/*
 * Interprets type-0 EPCs by keeping the full EPC and the TID and passing both to a
 * ComponentHandler, which is created anew on every infoHandler access.
 */
package de.fenvora.conexoapplite.controller.util.epc

import de.fenvora.conexoapplite.controller.handler.IInfoHandler
import de.fenvora.conexoapplite.controller.handler.component.ComponentHandler

class EPCInterpreterBranetoProduct @Throws(Exception::class)
constructor(override val EPC: String, // todo private oder nicht? welche Auswirkungen haben die übergene Argumente?
            private val tid: String) : IEPCInterpreterBranetoProduct {

    override val infoHandler: IInfoHandler
        get() = ComponentHandler(tid, EPC)

    init {
        // An empty TID is rejected during construction.
        if (tid.isEmpty()) throw Exception(IEPCInterpreter.EXCEPTIONTEXT_NO_TID)
    }
}
