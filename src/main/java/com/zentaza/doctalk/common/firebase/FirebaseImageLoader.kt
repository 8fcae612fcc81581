/*
 * Glide asks getResourceFetcher for a fetcher for each load. The fetcher downloads the object as a
 * stream, keeps the task so Glide can cancel it, and keeps the stream so cleanup can close it.
 */
package com.zentaza.doctalk.common.firebase

import com.bumptech.glide.Priority
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.model.stream.StreamModelLoader
import com.google.android.gms.tasks.Tasks
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.StreamDownloadTask
import java.io.InputStream

/**
 * Lets Glide load a Firebase Storage object: Glide.with(context).using(FirebaseImageLoader())
 * .load(storageReference). The object's path is its cache key.
 */
class FirebaseImageLoader : StreamModelLoader<StorageReference> {

    override fun getResourceFetcher(model: StorageReference, width: Int, height: Int): DataFetcher<InputStream> =
            StorageFetcher(model)

    private class StorageFetcher(private val ref: StorageReference) : DataFetcher<InputStream> {
        private var task: StreamDownloadTask? = null
        private var stream: InputStream? = null

        /** Runs on Glide's worker thread, so it may wait for the download. */
        override fun loadData(priority: Priority): InputStream {
            val streamTask = ref.stream
            task = streamTask
            // Tasks.await blocks until the download starts streaming; a failed download comes out
            // of loadData as an exception.
            return Tasks.await(streamTask).stream.also { stream = it }
        }

        override fun cleanup() {
            stream?.close()
        }

        override fun getId(): String = ref.path

        override fun cancel() {
            // A finished task is skipped, since its stream has already gone to Glide and is closed
            // by cleanup.
            task?.takeIf { !it.isComplete }?.cancel()
        }
    }
}
