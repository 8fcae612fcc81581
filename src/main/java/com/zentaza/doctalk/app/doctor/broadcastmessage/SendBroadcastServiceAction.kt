/*
 * Open holder of filters plus an optional file path, text and MIME type.
 */
package com.zentaza.doctalk.app.doctor.broadcastmessage

open class SendBroadcastServiceAction(
        val filters: Map<String, Any>,
        val fileStoragePath: String?,
        val text: String?,
        val mimeType: String?)
