/*
 * Turns the base seek bar on its side by swapping width and height wherever the base class sees
 * them: in measuring, in size changes and in drawing, where the canvas is rotated. Touches bypass
 * the base class and are mapped from the vertical position straight to a progress value. Each
 * progress change re-runs the size hook so the rotated drawing follows.
 */
package de.fenvora.conexoapplite.view.util

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatSeekBar

/**
 * SeekBar drawn and touched vertically: the bottom is 0, the top is max.
 */
class VerticalSeekBar : AppCompatSeekBar {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // The base class gets height as its width, so it lays out its track along the view's long,
        // vertical side.
        super.onSizeChanged(h, w, oldh, oldw)
    }

    @Synchronized
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Measuring with the specs swapped lets the base class size a horizontal bar along the
        // view's vertical space; the next line swaps the result back.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec)
        setMeasuredDimension(measuredHeight, measuredWidth)
    }

    override fun onDraw(canvas: Canvas) {
        // Rotating by -90 degrees puts the drawing above the view, and translating by -height
        // moves it back inside. The bar's start then lies at the bottom and its end at the top.
        canvas.rotate(-90f)
        canvas.translate(-height.toFloat(), 0f)
        super.onDraw(canvas)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // A disabled bar does not consume the touch, so it goes to the parent.
        if (!isEnabled) return false
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
                // Clamping keeps drags beyond the edges at 0 or max instead of going out of range.
                val y = event.y.coerceIn(0f, height.toFloat())
                // Inverted because y grows downward: with height 200 and max 100, y 50 gives 100 -
                // 25 = 75, y 0 gives max and y 200 gives 0. A zero height gives 0 rather than
                // dividing by zero.
                progress = if (height > 0) (max - max * y / height).toInt() else 0
            }
        }
        // Every event of an enabled bar is consumed, including cancel and other actions that
        // change nothing.
        return true
    }

    @Synchronized
    override fun setProgress(progress: Int) {
        super.setProgress(progress)
        // The rotated drawing does not follow a new progress by itself.
        onSizeChanged(width, height, 0, 0)
    }
}
