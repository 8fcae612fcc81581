/*
 * Carries the schedule UI model that a cancel request acts on.
 */
package com.zentaza.doctalk.common.repos.schedules

data class CancelScheduleAction(val scheduleUiModel: ScheduleUiModel)
