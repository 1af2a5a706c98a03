/*
 * Shows and hides a loading overlay built from an image and a background layout, both found by id
 * in the given activity. Showing makes both visible and starts an endlessly pulsing fade on the
 * image; hiding stops the fade and removes both. No state is kept: the views are looked up again
 * on each call.
 */
package de.fenvora.conexoapplite.view.util

import android.app.Activity
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout

import de.fenvora.conexoapplite.R

/** Klasse, welche sich darum kümmert Ladeanimationen auf dem Bildschirm anzuzeigen oder auszublenden */
object LoadIndicatorUtils {

    /** Blendet den Ladebalken ein */
    fun showLoadingIndicator(context: Activity) {
        // The scope values are not used; each step below fetches its view again by id.
        getLodingImage(context).let {
            getLoadingBackground(context).let {
                // zeigt den ladebalken nur an
                val loadingAnimation = getLoadingAnimation(context)
                getLodingImage(context).visibility = View.VISIBLE
                getLoadingBackground(context).visibility = View.VISIBLE
                // The animation starts after the image is made visible, so the first fade is
                // shown.
                getLodingImage(context).startAnimation(loadingAnimation)
            }
        }
    }

    /** Blendet den Ladebalken wieder aus */
    fun hideLoadingIndicator(context: Activity) {
        val loadingImage = getLodingImage(context)
        // The animation repeats forever, so it is cleared here; hiding the view alone would not
        // stop it.
        loadingImage.clearAnimation()

        val loadingBackground = getLoadingBackground(context)


        loadingImage.visibility = View.GONE
        loadingBackground.visibility = View.GONE
    }

    private fun getLodingImage(context: Activity): ImageView {
        return context.findViewById(R.id.ProgressLoadIndicator)
    }

    private fun getLoadingBackground(context: Activity): LinearLayout {
        return  context.findViewById(R.id.ProgressLoadIndicatorBackground)
    }

    /** Erzeugt das Animationsobjekt, um den Ladebalken flimmern zu lassen */
    private fun getLoadingAnimation(context: Activity): Animation {
        // The image fades from opaque to transparent, and REVERSE makes it fade back in. With a
        // duration of 800 ms, one full pulse takes 1600 ms.
        val lodingAnimation = AlphaAnimation(1.0f, 0.0f)
        lodingAnimation.duration = context.resources.getInteger(R.integer.AnimationLoadingDuration).toLong()
        lodingAnimation.repeatCount = Animation.INFINITE
        lodingAnimation.repeatMode = Animation.REVERSE
        lodingAnimation.fillAfter = false
        // Eases in and out, so the pulse slows near full and zero opacity.
        lodingAnimation.interpolator = AccelerateDecelerateInterpolator()
        return lodingAnimation
    }


}
