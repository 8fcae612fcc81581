/*
 * Paints a picture through a BitmapShader into a square bitmap, filling only a circle inscribed in
 * the square. The shader's matrix picks the centre square of the source.
 */
package com.zentaza.doctalk.common.uielements

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation

/**
 * Glide transformation that crops the centre square of a picture into a circle.
 */
class GlideCircleTransformation(context: Context) : BitmapTransformation(context) {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // The shorter side sets the circle's diameter, and outWidth and outHeight are not used.
        // For example, a 300x200 picture becomes a 200x200 result.
        val size = Math.min(toTransform.width, toTransform.height)
        // A pool bitmap is reused when one of that size exists; a new bitmap is created only when
        // the pool returns null.
        val bitmap = pool.get(size, size, Bitmap.Config.ARGB_8888)
                ?: Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)

        val shader = BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        // Centres the picture on the square.
        shader.setLocalMatrix(Matrix().apply {
            // Shifts the picture by half the surplus of each side. For 300x200, x moves by -50 and
            // y by 0, so the middle 200x200 lies under the circle.
            setTranslate(-(toTransform.width - size) / 2f, -(toTransform.height - size) / 2f)
        })
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.shader = shader }
        val radius = size / 2f
        Canvas(bitmap).drawCircle(radius, radius, radius, paint)
        return bitmap
    }

    /**
     * Glide puts this id in its cache key, so it must change whenever the drawing changes.
     * Otherwise cached circles in the old look would be reused.
     */
    override fun getId() = "GlideCircleTransformation"
}
