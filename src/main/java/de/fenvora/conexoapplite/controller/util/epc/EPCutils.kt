/*
 * Cuts hex slices out of EPC strings and parses them as base-16 numbers, while insertSpaces groups
 * hex characters in pairs.
 */
package de.fenvora.conexoapplite.controller.util.epc

import java.math.BigInteger

object EPCutils {

    /**
     * Strips spaces, then appends each two-character pair plus a space, so "A1B2" gives "A1 B2 ".
     */
    fun insertSpaces(str: String) : String {
        var ret = ""
        val noSpacesStr = str.replace(" ".toRegex(), "")
        var i = 0
        while (i < noSpacesStr.length)
        {
            ret += noSpacesStr.substring(i, i+2) + " "
            i += 2
        }
        return ret
    }

    fun getEpcFromToBase10(epc: String, from: Int, numberOfBytes: Int): String {
        val  epc_sub = getEPCSubstring(epc, from, numberOfBytes)
        return "" + BigInteger(epc_sub, 16) // base 16 in base 10
    }

    fun getEpcIntVal(epc: String, from: Int, numberOfBytes: Int): Int {
        val  epc_sub = getEPCSubstring(epc, from, numberOfBytes)
        return Integer.parseInt(epc_sub, 16)
    }

    fun getEpcLongVal(epc: String, from: Int, numberOfBytes: Int): Long {
        val  epc_sub = getEPCSubstring(epc, from, numberOfBytes)
        return java.lang.Long.parseLong(epc_sub, 16)
    }

    /**
     * Start counts characters, but length counts bytes of two hex characters each, and the end is
     * clamped, so ("30F4AB", 2, 1) gives "F4", which getEpcFromToBase10 turns into "244".
     */
    private fun getEPCSubstring(epc: String?, epcStartPoint: Int, numberOfBytes: Int): String {
        if (epc == null || epc.isEmpty()) return ""
        if (epcStartPoint >= epc.length) return ""
        val epcEndPoint = epcStartPoint + numberOfBytes * 2
        return epc.substring(epcStartPoint, if (epcEndPoint > epc.length) epc.length else epcEndPoint)
    }
}
