/*
 * Wraps the schedule data model that a save request should store.
 */
package com.zentaza.doctalk.common.repos.schedules

data class SaveScheduleAction(val scheduleDataModel: ScheduleDataModel)
