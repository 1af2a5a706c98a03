/*
 * Base activity that locks the screen to portrait when the portrait_only boolean resource is true,
 * and that forwards footer show and hide requests to an optional footer view.
 */
package de.fenvora.conexoapplite.view.util

import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import de.fenvora.conexoapplite.R

abstract class ActivityUtilClass : AppCompatActivity() {

    /**
     * Stays null until a subclass assigns it, and while it is null showFooter does nothing.
     */
    protected var activityFooter: ActivityFooterUtils? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (useOnlyPortraitMode()) setOnlyPortraitMode()
    }

    private fun setOnlyPortraitMode() {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    private fun useOnlyPortraitMode(): Boolean {
        return resources.getBoolean(R.bool.portrait_only)
    }

    open fun showFooter(show: Boolean) {
        if(show)
            activityFooter?.showFooter()
        else
            activityFooter?.hideFooter()
    }
}
