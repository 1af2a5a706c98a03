/*
 * A RecyclerView item animator that animates adds and removes by scaling rows vertically, one row
 * after another within a group, and animates moves by sliding. Each animate call clears the row's
 * old animation and puts a new one on the item view. That animation's end listener makes the
 * matching dispatch...Finished call. No work is queued for runPendingAnimations, and all timing
 * comes from the constructor's duration, stored in moveDuration.
 */
package de.fenvora.conexoapplite.view.listViewAdapter.generalTab

import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.fenvora.mytestapplication.ViewHolder.KeyValueViewHolder

import de.fenvora.conexoapplite.view.listViewAdapter.generalTab.ListViewViewHolders.RelatedComponentViewHolder

class GeneralInfoAnimation(duration: Long) : SimpleItemAnimator() {

    init {
        // moveDuration also sets the timing of the add and remove scales, not only of moves.
        moveDuration = duration
    }

    /**
     * Nothing is queued here: each animation is already set on its view when its animate call
     * runs.
     */
    override fun runPendingAnimations() {}

    override fun animateRemove(holder: RecyclerView.ViewHolder): Boolean {
        when (holder) {
            is KeyValueViewHolder -> {
                holder.itemView.clearAnimation()
                // If keyValueItem is null, the row animates as a group of one: position 0 and
                // count 1 give the full duration with no delay.
                holder.itemView.animation = getScaleAnimation(false, (holder.keyValueItem?.position ?: 0), (holder.keyValueItem?.groupCount ?: 1)) {
                    dispatchRemoveFinished(holder)
                }
            }
            is RelatedComponentViewHolder -> {
                holder.itemView.clearAnimation()
                // Related-component rows always animate alone, over the full duration and with no
                // delay.
                holder.itemView.animation = getScaleAnimation(false, 0, 1) {
                    dispatchRemoveFinished(holder)
                }
            }
        }
        // False tells SimpleItemAnimator that no later runPendingAnimations call is needed. Other
        // holder types get no animation here.
        return false
    }

    override fun animateAdd(holder: RecyclerView.ViewHolder): Boolean {
        when (holder) {
            is KeyValueViewHolder -> {
                holder.itemView.clearAnimation()
                holder.itemView.animation = getScaleAnimation(true, (holder.keyValueItem?.position ?: 0), (holder.keyValueItem?.groupCount ?: 1)) {
                    dispatchAddFinished(holder)
                }
            }
            is RelatedComponentViewHolder -> {
                holder.itemView.clearAnimation()
                holder.itemView.animation = getScaleAnimation(true, 0, 1) {
                    dispatchAddFinished(holder)
                }
            }
        }
        return false
    }

    override fun animateMove(holder: RecyclerView.ViewHolder, fromX: Int, fromY: Int, toX: Int, toY: Int): Boolean {
        // Clearing first drops any animation still on the view before the new one replaces it.
        holder.itemView.clearAnimation()
        holder.itemView.animation = getTranslateAnimation(fromX, toX, fromY, toY) {
            dispatchMoveFinished(holder)
        }
        return false
    }

    /**
     * Changes are not animated; both holders are reported finished at once, so the old view is
     * released.
     */
    override fun animateChange(oldHolder: RecyclerView.ViewHolder, newHolder: RecyclerView.ViewHolder, fromLeft: Int, fromTop: Int, toLeft: Int, toTop: Int): Boolean {
        dispatchChangeFinished(oldHolder, true)
        if (newHolder !== oldHolder) dispatchChangeFinished(newHolder, false)
        return false
    }

    /**
     * The collapse keeps its end scale (fillAfter), so it is cleared before the view is reused.
     */
    override fun onRemoveFinished(item: RecyclerView.ViewHolder) {
        item.itemView.clearAnimation()
    }

    override fun endAnimation(item: RecyclerView.ViewHolder) {
    }

    override fun endAnimations() {
    }

    /**
     * Always false, because this animator keeps no record of running animations.
     */
    override fun isRunning(): Boolean {
        return false
    }

    /**
     * The four-argument ScaleAnimation pivots at the view's top-left, so rows grow downward from
     * their top edge and shrink back up to it. Width stays unchanged.
     */
    private fun getScaleAnimation(expandAnimation: Boolean, position: Int, groupCount: Int, onAnimationEndFunction: () -> Unit): ScaleAnimation {
        val fromY = if(expandAnimation) 0.0f else 1.0f
        val toY = if(expandAnimation) 1.0f else 0.0f
        val animation = ScaleAnimation(1.0f,1.0f,fromY,toY)
        // Each row gets an equal slice of the total; for example, 300 ms over a group of 3 gives
        // 100 ms each. groupCount must not be zero, since a Long divided by zero throws
        // ArithmeticException.
        animation.duration = moveDuration / groupCount
        animation.fillAfter = true
        animation.interpolator = LinearInterpolator()
        animation.startOffset = calculateAnimationWaitTime(expandAnimation, moveDuration, position, groupCount)
        animation.setAnimationListener(object: Animation.AnimationListener {
            override fun onAnimationStart(p0: Animation?) {}
            override fun onAnimationEnd(p0: Animation?) { onAnimationEndFunction() }
            override fun onAnimationRepeat(p0: Animation?) {}
        })
        return animation
    }

    // items of a group animate one after another; collapsing runs in reverse order
    private fun calculateAnimationWaitTime(expandAnimation: Boolean, time: Long, position: Int, groupCount: Int): Long {
        val oneEntrySubTime = (time / groupCount)
        if (expandAnimation) {
            return oneEntrySubTime * position
        }
        return time - (position + 1) * oneEntrySubTime
    }

    private fun getTranslateAnimation(fromX: Int, toX: Int, fromY: Int, toY: Int, onAnimationEndFunction: () -> Unit): TranslateAnimation {
        // The view is already laid out at its new place, so the animation starts at the old offset
        // and slides to 0. For example, fromY 100 and toY 40 start the row 60 px lower.
        val animation = TranslateAnimation((fromX - toX).toFloat(), 0f, (fromY - toY).toFloat(), 0f)
        // Moves use the whole duration with no stagger.
        animation.duration = moveDuration
        animation.fillAfter = true
        animation.interpolator = LinearInterpolator()
        animation.setAnimationListener(object: Animation.AnimationListener {
            override fun onAnimationStart(p0: Animation?) {}
            override fun onAnimationEnd(p0: Animation?) { onAnimationEndFunction() }
            override fun onAnimationRepeat(p0: Animation?) {}
        })
        return animation
    }
}
