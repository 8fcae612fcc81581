/*
 * Downloads a remote file on a new background thread and writes it to a local path cut short after
 * its "GoogleAccessId" marker. Bytes flow from an instrumented HTTP connection through a 1 KB
 * buffer into the file. Progress, success and failure are each posted through the handler to the
 * listener, so callbacks run on the handler's thread, not the worker. Only malformed URLs and I/O
 * errors are caught and reported.
 */
package com.zentaza.doctalk.common.pdfviewer

import android.content.Context
import android.os.Handler
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import es.voghdev.pdfviewpager.library.remote.DownloadFile
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL

class PdfDownloaderWithShortenedPath(internal var context: Context,
                                     private var uiThread: Handler,
                                     private val listener: DownloadFile.Listener): DownloadFile {
    override fun download(url: String, destinationPath: String) {
        object : Thread() {
            override fun run() {
                // Keeps text up to and including the marker, so "/c/a.pdf?GoogleAccessId=x"
                // becomes "/c/a.pdf?GoogleAccessId"; a path without the marker is left unchanged.
                val shorterPath = destinationPath.replaceAfter("GoogleAccessId", "")
                try {
                    val f = File(shorterPath)

                    val output = FileOutputStream(f)

                    val c = FirebasePerfUrlConnection.instrument(URL(url).openConnection()) as HttpURLConnection
                    // May be -1 when the server sends no length; it is passed to progress
                    // callbacks as is.
                    val lenghtOfFile = c.contentLength
                    var total = 0
                    var progressTotal = 0

                    val buffer = ByteArray(BUFFER_LEN)
                    val inputStream = BufferedInputStream(c.inputStream)

                    var len1 = inputStream.read(buffer)
                    while (len1 > 0) {
                        total += len1 // total = total + len1
                        progressTotal += len1
                        output.write(buffer, 0, len1)

                        // Reports roughly every 150 KB: with full 1024-byte reads this fires on
                        // the 151st read, at 154624 bytes, and then the counter restarts.
                        if (progressTotal > NOTIFY_PERIOD) {
                            notifyProgressOnUiThread(total, lenghtOfFile)
                            progressTotal = 0
                        }

                        len1 = inputStream.read(buffer)
                    }
                    c.disconnect()
                    output.close()
                    // The listener gets the shortened path, which is where the file was actually
                    // written.
                    notifySuccessOnUiThread(url, shorterPath)
                } catch (e1: MalformedURLException) {
                    notifyFailureOnUiThread(e1)
                } catch (e2: IOException) {
                    notifyFailureOnUiThread(e2)
                }
            }
        }.start()
    }

    private fun notifySuccessOnUiThread(fileUrl: String, destinationPath: String) {
        uiThread.post { listener.onSuccess(fileUrl, destinationPath) }
    }

    private fun notifyFailureOnUiThread(e: Exception) {
        uiThread.post { listener.onFailure(e) }
    }

    private fun notifyProgressOnUiThread(total: Int, lenghtOfFile: Int) {
        uiThread.post { listener.onProgressUpdate(total, lenghtOfFile) }
    }

    private companion object {

        private const val BUFFER_LEN = 1024
        private const val KILOBYTE = 1024
        private const val NOTIFY_PERIOD = 150 * KILOBYTE
    }
}
