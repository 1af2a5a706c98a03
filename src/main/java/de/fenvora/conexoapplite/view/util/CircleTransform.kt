/*
 * Glide bitmap transformation that crops images to a circle through
 * TransformationUtils.circleCrop. Its cache key, equality and hash code all rest on one constant,
 * so every instance counts as the same transformation.
 */
package de.fenvora.conexoapplite.view.util

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/**
 * Glide transformation cutting an image to a circle, used for icons.
 */
class CircleTransform(context: Context) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        return TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight)
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // Glide folds these bytes into the disk cache key, so changing ID makes earlier cached
        // circle crops unreachable.
        messageDigest.update(ID.toByteArray())
    }

    override fun equals(other: Any?): Boolean = other is CircleTransform

    override fun hashCode(): Int = ID.hashCode()

    private companion object {
        const val ID = "de.fenvora.conexoapplite.view.util.CircleTransform"
    }
}
