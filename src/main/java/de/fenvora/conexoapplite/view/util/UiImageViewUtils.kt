/*
 * Loads images into Android ImageViews and ImageButtons through Glide, either from files in the
 * app's private file storage or from drawable resources. The file-based methods first turn the
 * name into an absolute path with getAbsolutFilePath and test it with checkFileExists. Only if
 * both pass do they ask Glide to load the file; otherwise they show the default icon instead, in
 * round form for the round variants and fit-centred for the others. Overloads that take a View
 * rather than a Context tie the Glide request to that view, for images in list rows. No state is
 * kept between calls.
 */
package de.fenvora.conexoapplite.view.util

import android.content.Context
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import com.bumptech.glide.Glide
import de.fenvora.conexoapplite.App
import de.fenvora.conexoapplite.R
import java.io.File

object UiImageViewUtils {
    /**
     * The error(defaultIcon) fallback covers a file that exists but fails to load, so the default
     * icon still appears in that case.
     */
    fun setImageInImageView(context: Context, imageView: ImageView, filename: String?, defaultIcon: Int = R.drawable.ic_blur_on_black_24dp) {
        val absolutFilePath = getAbsolutFilePath(filename)
        if (checkFileExists(absolutFilePath)) {
            Glide.with(context)
                .load(absolutFilePath)
                .error(defaultIcon)
                .fitCenter()
                .into(imageView)
        } else {
            setDefaultDrawable(context, imageView, defaultIcon)
        }
    }

    /**
     * A refresh icon is shown while the file loads, and RectangleTransform shapes the result.
     * There is no error drawable, and a missing file falls back to the plain fit-centred default
     * rather than a rectangle-shaped one.
     */
    fun setImageInRectangleImageView(context: Context, imageView: ImageView, filename: String?, defaultIcon: Int = R.drawable.ic_blur_on_black_24dp) {
        val absolutFilePath = getAbsolutFilePath(filename)
        if (checkFileExists(absolutFilePath)) {
            Glide.with(context)
                .load(absolutFilePath)
                .placeholder(R.drawable.ic_refresh_black_24dp)
                .transform(RectangleTransform(context))
                .into(imageView)
        } else {
            setDefaultDrawable(context, imageView, defaultIcon)
        }
    }

    /**
     * Unlike the fit-centred variants, no error drawable is set here, so only a missing file, not
     * a failed load, leads to the round default.
     */
    fun setRoundImageInImageView(context: Context, imageView: ImageView, filename: String?, defaultIcon: Int = R.drawable.ic_blur_on_black_24dp) {
        val absolutFilePath = getAbsolutFilePath(filename)
        if (checkFileExists(absolutFilePath)) {
            Glide.with(context)
                .load(absolutFilePath)
                .transform(CircleTransform(context))
                .into(imageView)
        } else {
            setRoundDefaultDrawable(context, imageView, defaultIcon)
        }
    }

    /**
     * No file lookup takes place: the drawable is first turned into a bitmap by
     * UiUtils.getScaledIconFromDrawable with scaleValue (1.0 unless given), and Glide then loads
     * that bitmap.
     */
    fun setScaledDrawableInImageView(context: Context, imageView: ImageView, drawable: Int, scaleValue: Double = 1.0, defaultIcon: Int = R.drawable.ic_blur_on_black_24dp) {
        val bitmap = UiUtils.getScaledIconFromDrawable(context, drawable, scaleValue)
        Glide.with(context)
            .load(bitmap)
            .error(defaultIcon)
            .fitCenter()
            .into(imageView)
    }

    fun setRoundScaledDrawableInImageView(context: Context, imageView: ImageView, drawable: Int, scaleValue: Double = 1.0, defaultIcon: Int = R.drawable.ic_blur_on_black_24dp) {
        val bitmap = UiUtils.getScaledIconFromDrawable(context, drawable, scaleValue)
        Glide.with(context)
            .load(bitmap)
            .transform(CircleTransform(context))
            .into(imageView)
    }

    /**
     * Glide.with(listContainerView) binds the request to the row's view rather than to a whole
     * Context.
     */
    fun setImageInListImageView(listContainerView: View, imageView: ImageView, filename: String?, defaultIcon: Int = R.drawable.ic_blur_on_black_24dp) {
        val absolutFilePath = getAbsolutFilePath(filename)
        if (checkFileExists(absolutFilePath)) {
            Glide.with(listContainerView)
                .load(absolutFilePath)
                .error(defaultIcon)
                .fitCenter()
                .into(imageView)
        } else {
            setDefaultDrawable(listContainerView, imageView, defaultIcon)
        }
    }

    fun setRoundImageInListImageView(listContainerView: View, imageView: ImageView, filename: String?, defaultIcon: Int = R.drawable.ic_blur_on_black_24dp) {
        val absolutFilePath = getAbsolutFilePath(filename)
        if (checkFileExists(absolutFilePath)) {
            Glide.with(listContainerView)
                .load(absolutFilePath)
                .transform(CircleTransform(listContainerView.context))
                .into(imageView)
        } else {
            setRoundDefaultDrawable(listContainerView, imageView, defaultIcon)
        }
    }

    fun setDrawableInImageButton(context: Context, button: ImageButton, drawable: Int, defaultIcon: Int = R.drawable.ic_blur_on_black_24dp) {
        Glide.with(context)
            .load(drawable)
            .error(defaultIcon)
            .fitCenter()
            .into(button)
    }

    fun setDrawableInListImageView(listContainerView: View, imageView: ImageView, drawable: Int, defaultIcon: Int = R.drawable.ic_blur_on_black_24dp) {
        Glide.with(listContainerView)
            .load(drawable)
            .error(defaultIcon)
            .fitCenter()
            .into(imageView)
    }

    /**
     * Loads the default icon with itself as the error drawable. It differs from the Context
     * overload below only in what Glide binds the request to.
     */
    private fun setDefaultDrawable(listContainerView: View, imageView: ImageView, defaultIcon: Int) {
        Glide.with(listContainerView)
            .load(defaultIcon)
            .error(defaultIcon)
            .fitCenter()
            .into(imageView)
    }

    private fun setRoundDefaultDrawable(listContainerView: View, imageView: ImageView, defaultIcon: Int) {
        Glide.with(listContainerView)
            .load(defaultIcon)
            .transform(CircleTransform(listContainerView.context))
            .into(imageView)
    }

    private fun setDefaultDrawable(context: Context, imageView: ImageView, defaultIcon: Int) {
        Glide.with(context)
            .load(defaultIcon)
            .error(defaultIcon)
            .fitCenter()
            .into(imageView)
    }

    private fun setRoundDefaultDrawable(context: Context, imageView: ImageView, defaultIcon: Int) {
        Glide.with(context)
            .load(defaultIcon)
            .transform(CircleTransform(context))
            .into(imageView)
    }

    /**
     * getFileStreamPath resolves the name inside the application's private files directory. A path
     * is returned only for an existing regular file, and null for a null name, a missing file or a
     * directory.
     */
    private fun getAbsolutFilePath(filename: String?) : String? {
        if (filename != null) {
            val localFile = App.applicationContext().getFileStreamPath(filename)
            if (localFile != null && localFile.exists() && localFile.isFile) {
                return localFile.absolutePath
            }
        }

        return null
    }

    /**
     * A null or empty path gives false. The path must also be absolute, which holds for any value
     * returned by getAbsolutFilePath.
     */
    private fun checkFileExists(filePath: String?) : Boolean {
        if (!filePath.isNullOrEmpty()) {
            val file = File(filePath)
            return file.isAbsolute && file.exists() && file.isFile
        }

        return false
    }
}
