/*
 * Sealed outcome of a cancel request: a failure holding its throwable, or a plain success with no
 * data.
 */
package com.zentaza.doctalk.common.repos.schedules

import com.zentaza.doctalk.common.core.Result

sealed class CancelScheduleResult : Result() {

    class Error(val throwable: Throwable) : CancelScheduleResult()

    object Success : CancelScheduleResult()

}
