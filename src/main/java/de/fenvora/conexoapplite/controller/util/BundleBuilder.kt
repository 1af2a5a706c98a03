package de.fenvora.conexoapplite.controller.util

import android.os.Bundle

/**
 * An object that provides methods to build [Bundle] objects for Firebase analytics.
 */
object BundleBuilder {
    /**
     * Creates a new [Bundle] object.
     *
     * @return a new empty [Bundle] object
     */
    fun createBundle(): Bundle  = Bundle()
}
