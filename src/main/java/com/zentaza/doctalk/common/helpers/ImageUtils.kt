/*
 * Shrinks an image in two decodes: the first reads only its size, and the chosen power-of-two
 * sample size makes the second decode smaller. An exact scale then brings the longer side down to
 * the limit before JPEG encoding. Both public entry points pass a decode function, so a Uri's
 * stream is opened once for each pass.
 */
package com.zentaza.doctalk.common.helpers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.ByteArrayOutputStream

/**
 * Shrinks a picture before upload: decoded at most MAX_SIDE pixels on its longer side and stored
 * as a JPEG.
 */
object ImageUtils {

    private const val MAX_SIDE = 1280
    private const val JPEG_QUALITY = 80

    /** Compresses the image file at the given path. */
    fun compressImage(filePath: String): ByteArrayOutputStream =
            compress { options -> BitmapFactory.decodeFile(filePath, options) }

    /** Compresses the image behind a content or file Uri given as a string. */
    fun compressImage(uriString: String, context: Context): ByteArrayOutputStream {
        val uri = Uri.parse(uriString)
        return compress { options ->
            context.contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it, null, options) }
        }
    }

    private fun compress(decode: (BitmapFactory.Options) -> Bitmap?): ByteArrayOutputStream {
        // First pass reads the size only, the second decodes at the power-of-two scale that fits.
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        decode(options)
        var sampleSize = 1
        // Doubles while the halved side stays at or above the limit: a 4000-pixel side gives 2
        // (4000/4 = 1000 is below 1280), so the decode is about 2000 pixels.
        while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= MAX_SIDE) {
            sampleSize *= 2
        }
        options.inJustDecodeBounds = false
        options.inSampleSize = sampleSize
        val bitmap = decode(options) ?: throw IllegalArgumentException("Not a decodable image")

        val longerSide = Math.max(bitmap.width, bitmap.height)
        val scaled = if (longerSide > MAX_SIDE) {
            // A 2000 by 1500 decode scales by 0.64 to 1280 by 960; smaller images keep their size.
            val ratio = MAX_SIDE.toFloat() / longerSide
            Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.width * ratio), Math.round(bitmap.height * ratio), true)
        } else bitmap

        val stream = ByteArrayOutputStream()
        scaled.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, stream)
        return stream
    }
}
