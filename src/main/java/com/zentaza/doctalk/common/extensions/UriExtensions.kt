/*
 * Gives two ways to get a readable File from a picked Uri: ask for its real path, or copy its
 * bytes. FilePickerFragment tries the path first and copies only when that gives null.
 */
package com.zentaza.doctalk.common.extensions

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import java.io.File

/**
 * Turns a picked content Uri into a file the app can read by path.
 */
object UriExtensions {

    /**
     * The local file behind a file Uri, or behind a content Uri whose provider tells its path.
     * Null when there is none (for example a picture that is only in the cloud).
     */
    fun getFile(uri: Uri, context: Context): File? {
        val path = when (uri.scheme) {
            ContentResolver.SCHEME_FILE -> uri.path
            ContentResolver.SCHEME_CONTENT -> try {
                // The DATA column holds a file path only for some providers; a null cursor or an
                // empty result leaves the path null.
                context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use {
                    if (it.moveToFirst()) it.getString(0) else null
                }
            } catch (e: Exception) {
                // Any failure of the query is treated like a missing path.
                null
            }
            else -> null
        }
        // A path that no longer points at a file on disk also gives null.
        return path?.let { File(it) }?.takeIf { it.exists() }
    }

    /**
     * Copies the content behind the Uri (e.g. a Google Photos picture) into a temporary file in
     * the app's cache folder. Null if it cannot be read.
     */
    fun downloadGooglePhotoToTempFile(uri: Uri, context: Context): File? = try {
        context.contentResolver.openInputStream(uri)?.use { input ->
            val file = File.createTempFile("gallery", ".jpg", context.cacheDir)
            // The nested use blocks close both streams, even when the copy fails.
            file.outputStream().use { input.copyTo(it) }
            file
        }
    } catch (e: Exception) {
        null
    }
}
