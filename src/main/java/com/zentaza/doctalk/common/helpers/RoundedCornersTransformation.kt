/*
 * Paints the source bitmap through a rounded-rectangle path onto a bitmap of the same size, taken
 * from Glide's pool or newly made, so only the area inside the path shows the picture. The corner
 * type picks which of the four corners get the radius, and the margin shrinks the rectangle on
 * every side. The requested output size is not used.
 */
package com.zentaza.doctalk.common.helpers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation

/**
 * Glide transformation that rounds the corners of a picture by radius pixels, inset by margin
 * pixels. cornerType says which corners are rounded.
 */
class RoundedCornersTransformation(
        context: Context,
        private val radius: Int,
        private val margin: Int,
        private val cornerType: CornerType = CornerType.ALL
) : BitmapTransformation(context) {

    enum class CornerType {
        ALL,
        /** Top left and top right only. */
        TOP,
        /** Every corner except the bottom left. */
        OTHER_BOTTOM_LEFT,
        /** Every corner except the bottom right. */
        OTHER_BOTTOM_RIGHT
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val width = toTransform.width
        val height = toTransform.height
        // The pool may return null, so a new bitmap is created then.
        val bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888)
                ?: Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

        val r = radius.toFloat()
        // top left, top right, bottom right, bottom left
        val corners = when (cornerType) {
            CornerType.ALL -> floatArrayOf(r, r, r, r)
            CornerType.TOP -> floatArrayOf(r, r, 0f, 0f)
            CornerType.OTHER_BOTTOM_LEFT -> floatArrayOf(r, r, r, 0f)
            CornerType.OTHER_BOTTOM_RIGHT -> floatArrayOf(r, r, 0f, r)
        }
        // Each corner needs an x and a y radius, so every entry is doubled: TOP with radius 10
        // gives 10,10,10,10,0,0,0,0.
        val radii = FloatArray(8) { corners[it / 2] }
        val path = Path().apply {
            addRoundRect(RectF(margin.toFloat(), margin.toFloat(), (width - margin).toFloat(),
                    (height - margin).toFloat()), radii, Path.Direction.CW)
        }
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        }
        Canvas(bitmap).drawPath(path, paint)
        return bitmap
    }

    /**
     * Glide uses this id in its cache key, so it names all three settings and results with
     * different shapes are not mixed.
     */
    override fun getId() = "RoundedCornersTransformation(radius=$radius, margin=$margin, cornerType=$cornerType)"
}
