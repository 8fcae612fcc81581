/*
 * Closed set of send outcomes: an error with an optional message, an in-flight marker, or success.
 */
package com.zentaza.doctalk.app.doctor.broadcastmessage

import com.zentaza.doctalk.common.core.Result

sealed class SendBroadcastResult : Result() {

    class Error(val message: String?): SendBroadcastResult()

    object InFlight : SendBroadcastResult()

    object Success : SendBroadcastResult()

}
