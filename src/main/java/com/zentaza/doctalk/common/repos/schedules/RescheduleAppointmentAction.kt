/*
 * Carries the full schedule data model to reschedule, not a UI model.
 */
package com.zentaza.doctalk.common.repos.schedules

data class RescheduleAppointmentAction(val scheduleDataModel: ScheduleDataModel)
