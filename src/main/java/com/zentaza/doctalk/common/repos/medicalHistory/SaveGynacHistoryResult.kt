/*
 * Outcomes of saving gynac history: in flight, success, or an error wrapping the thrown cause.
 */
package com.zentaza.doctalk.common.repos.medicalHistory

import com.zentaza.doctalk.common.core.Result

sealed class SaveGynacHistoryResult : Result() {
    class Error(val throwable: Throwable) : SaveGynacHistoryResult()
    object InFlight : SaveGynacHistoryResult()
    object Success : SaveGynacHistoryResult()
}
