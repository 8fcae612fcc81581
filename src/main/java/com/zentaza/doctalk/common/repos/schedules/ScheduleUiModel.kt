/*
 * Display form of a schedule: time is a string, kept alongside the raw scheduled and checked-in
 * timestamps.
 */
package com.zentaza.doctalk.common.repos.schedules

data class ScheduleUiModel(
    val appointmentScheduledAt: Long?,
    val id: String?,
    val patientUid: String?,
    val patientName: String,
    val profileLastUpdatedOn: Long? = 0,
    val mobileNumber: String = "",
    val time: String,
    val checkedInTime: Long? = 0
)
