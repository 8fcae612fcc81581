/*
 * Sealed check-in outcome: success returns a schedule UI model, and failure holds its throwable.
 */
package com.zentaza.doctalk.common.repos.schedules

import com.zentaza.doctalk.common.core.Result

sealed class PerformCheckInResult : Result() {

    class Success(val scheduleUiModel: ScheduleUiModel) : PerformCheckInResult()

    class Error(val throwable: Throwable) : PerformCheckInResult()

}
