/*
 * Floating action button that tints the icon named by its fab_icon XML attribute with the
 * FloatingActionMenuIconColor resource. The two constructors that take attributes call init. init
 * reads the icon resource id from the styled attributes, recycles the array, and installs a tinted
 * drawable as the icon. The context-only constructor skips this step.
 */
package de.fenvora.conexoapplite.view.util

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.util.AttributeSet

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.getbase.floatingactionbutton.FloatingActionButton

import de.fenvora.conexoapplite.R

class CustomFloatingActionButton : FloatingActionButton {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs)
    }
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init(attrs)
    }

    /**
     * The TypedArray is recycled as soon as the id is read, before any drawable work. A missing
     * attribute yields 0.
     */
    fun init(attrs: AttributeSet) {
        val typedArray: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.FloatingActionButton, 0, 0)
        val resourceId = typedArray.getResourceId(R.styleable.FloatingActionButton_fab_icon, 0)
        typedArray.recycle()
        colorIcon(resourceId)
    }

    /**
     * A resource id of 0, meaning no icon attribute, leaves the icon unchanged.
     */
    private fun colorIcon(icon: Int) {
        if (icon == 0) return
        val drawable = context.getDrawable(icon)
        if (drawable != null) {
            super.setIconDrawable(setTintColorDrawable(drawable))
        }
    }

    /**
     * Tinting goes through DrawableCompat so that it applies across API levels. The caller must
     * use the returned wrapped drawable rather than the argument.
     */
    private fun setTintColorDrawable(drawable: Drawable): Drawable {
        val wrapDrawable = DrawableCompat.wrap(drawable)
        DrawableCompat.setTint(wrapDrawable, ContextCompat.getColor(context, R.color.FloatingActionMenuIconColor))
        return wrapDrawable
    }
}
