/*
 * Holds one ready-made broadcast text and its priority; defaults let it be built empty.
 */
package com.zentaza.doctalk.app.doctor.broadcastmessage

data class BroadcastQuoteModel constructor(
    val message: String = "",
    val priority: Long = 0
)
