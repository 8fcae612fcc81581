/*
 * Carries the schedule UI model to check in.
 */
package com.zentaza.doctalk.common.repos.schedules

data class PerformCheckInAction(val scheduleUiModel: ScheduleUiModel)
