/*
 * Converts between dp and pixels for the display's density and reads the screen size; the object
 * wrapper lets Java call the Int extension.
 */
package com.zentaza.doctalk.common.extensions.ui

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics

/**
 * Pixel helpers for Java callers.
 */
object UiExtensions {

    @JvmStatic
    fun dpToPixels(dp: Int, context: Context): Int = dp.dpToPixels(context)

    /**
     * The longer side of the display in pixels, which bounds both sides of a full-screen image.
     */
    @JvmStatic
    fun getScreenDimensions(activity: Activity): Int {
        val metrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(metrics)
        // Example: 1080 x 1920 gives 1920 in either orientation.
        return Math.max(metrics.widthPixels, metrics.heightPixels)
    }
}

/** dp to pixels for this device's density, rounded. */
fun Int.dpToPixels(context: Context): Int = Math.round(this * context.resources.displayMetrics.density)

/**
 * Example: at density 2.75, 100 px is 36.36 dp, rounded to 36.
 */
fun Int.pixelsToDp(context: Context): Int = Math.round(this / context.resources.displayMetrics.density)

/** Width and height of the display in pixels. */
fun Context.getScreenDimensionsV2(): Pair<Int, Int> =
        resources.displayMetrics.let { Pair(it.widthPixels, it.heightPixels) }
