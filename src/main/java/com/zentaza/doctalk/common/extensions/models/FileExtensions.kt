/*
 * Checks a file's size against a megabyte limit and warms Glide's cache with square images,
 * fetched either from a Firebase Storage path with a "_low" suffix or from a plain URL.
 */
@file:JvmName("FileExtensions")

package com.zentaza.doctalk.common.extensions.models

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.zentaza.doctalk.common.firebase.FirebaseImageLoader
import com.google.firebase.storage.FirebaseStorage
import java.io.File

const val FILE_SIZE_BUFFER = 1024
const val FILE_PERMISSIBLE_SIZE_MB = 15

fun File.isSizeWithinLimit(
    fileBufferSize: Int = FILE_SIZE_BUFFER,
    filePermissibleSizeMb: Int = FILE_PERMISSIBLE_SIZE_MB
): Boolean {
    val noBytes = this.length()
    // With the default buffer of 1024 the divisor is 1048576, so a 15,728,640-byte file gives
    // exactly 15.0 and passes.
    val noMegabytes: Double = noBytes.toDouble() / (fileBufferSize * fileBufferSize)
    return noMegabytes <= filePermissibleSizeMb
}

fun String.preloadFromFirebaseStore(context: Context, width: Int) {
    val instance = FirebaseStorage.getInstance()
    // The image loaded is the one stored at the receiver path plus "_low", not the receiver path
    // itself.
    val storageReference = instance.reference.child("${this}_low")
    Glide.with(context).using(FirebaseImageLoader()).load(
        storageReference
    ).diskCacheStrategy(DiskCacheStrategy.ALL).preload(width, width)
}

fun String.preloadFromUrl(context: Context, width: Int) {
    Glide.with(context).load(this).preload(width, width)
}
