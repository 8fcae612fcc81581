/*
 * Request to send a broadcast: access token, doctor id and recipient filters, plus an optional
 * stored-file path, text and MIME type that default to null.
 */
package com.zentaza.doctalk.app.doctor.broadcastmessage

data class SendBroadcastAction(val accessToken: String,
                               val doctorUid: String,
                               val filters: Map<String, Any>,
                               val fileStoragePath: String? = null,
                               val text: String? = null,
                               val mimeType: String? = null)
