/*
 * Warms Glide's cache for a message's picture, either by starting the fetch and returning or by
 * blocking until the picture is on disk. Both skip a message with no storage path, and both size
 * the fetch from the screen.
 */
package com.zentaza.doctalk.common.extensions.models

import android.content.Context
import com.bumptech.glide.Glide
import com.google.firebase.storage.FirebaseStorage
import com.zentaza.doctalk.common.extensions.ui.getScreenDimensionsV2
import com.zentaza.doctalk.common.firebase.FirebaseImageLoader
import com.zentaza.doctalk.common.models.Message

/**
 * Fetches a message's picture into Glide's cache ahead of time, so the image viewer opens at once.
 * The viewer starts with the "_low" copy of the stored file, so that is the one fetched.
 */
object MessageExtensions {

    /** Starts the fetch and returns at once. */
    @JvmStatic
    fun preLoadImage(message: Message, context: Context) {
        message.storedAt?.takeIf { it.isNotEmpty() }?.preloadFromFirebaseStore(context, screenSize(context))
    }

    /** Fetches on the calling (background) thread; a picture that cannot be fetched is skipped. */
    @JvmStatic
    fun preLoadImageSync(message: Message, context: Context) {
        val storedAt = message.storedAt?.takeIf { it.isNotEmpty() } ?: return
        // The longer screen side is used for both sides, so a 1080 x 1920 display asks for 1920 x
        // 1920 in either orientation.
        val size = screenSize(context)
        try {
            // The application context keeps the fetch from being tied to, or stopped with, an
            // activity.
            Glide.with(context.applicationContext)
                    .using(FirebaseImageLoader())
                    .load(FirebaseStorage.getInstance().reference.child("${storedAt}_low"))
                    .downloadOnly(size, size)
                    .get()
        } catch (e: Exception) {
            // Only a head start: the viewer fetches the picture itself when it opens.
        }
    }

    private fun screenSize(context: Context) = context.getScreenDimensionsV2().let { Math.max(it.first, it.second) }
}
