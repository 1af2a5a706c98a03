/*
 * A ConstraintLayout footer that fades itself in and out with alpha animations whose length comes
 * from the AnimationExpandDuration integer resource. A private flag records whether the footer
 * counts as shown, so a show or hide call animates only when it would change that state.
 * ActivityUtilClass.showFooter forwards to these two methods.
 */
package de.fenvora.conexoapplite.view.util

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import androidx.constraintlayout.widget.ConstraintLayout
import de.fenvora.conexoapplite.R

class ActivityFooterUtils : ConstraintLayout {

    /**
     * Starts true, so the first hideFooter call animates and the first showFooter call does
     * nothing.
     */
    private var footerIsShown = true

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    fun showFooter() {
        if(!footerIsShown) {
            val animation = AlphaAnimation(0.0f, 1.0f)
            animation.duration = context.resources.getInteger(R.integer.AnimationExpandDuration).toLong()
            // fillAfter keeps the final alpha after the animation ends instead of returning to the
            // view's earlier alpha.
            animation.fillAfter = true
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    // Visibility is restored when the fade starts, so a footer left GONE by
                    // hideFooter can be seen while its alpha rises from 0.
                    visibility = View.VISIBLE
                    footerIsShown = true
                }

                override fun onAnimationEnd(animation: Animation) {

                }

                override fun onAnimationRepeat(animation: Animation) {

                }
            })

            this.startAnimation(animation)
        }
    }

    fun hideFooter() {
        if(footerIsShown) {
            val animation = AlphaAnimation(1.0f, 0.0f)
            animation.duration = context.resources.getInteger(R.integer.AnimationExpandDuration).toLong()
            animation.fillAfter = true
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    // The flag flips at the start, but GONE is set only in onAnimationEnd, so the
                    // footer stays laid out until the fade to alpha 0 finishes.
                    footerIsShown = false
                }

                override fun onAnimationEnd(animation: Animation) {
                    visibility = View.GONE
                }

                override fun onAnimationRepeat(animation: Animation) {

                }
            })

            this.startAnimation(animation)
        }
    }
}
