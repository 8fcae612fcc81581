/*
 * Firestore document shape for an appointment, with annotations that rename, skip or server-stamp
 * fields.
 */
package com.zentaza.doctalk.common.repos.schedules

import com.google.firebase.firestore.Exclude
import com.google.firebase.firestore.PropertyName
import com.google.firebase.firestore.ServerTimestamp
import java.util.Date

/**
 * isCancelled keeps that exact stored name, id and profileImageLastUpdatedOn are left out of
 * storage, and null createdAt or updatedAt are filled by server time on write; defaults on every
 * property give Firestore a no-argument constructor.
 */
data class ScheduleDataModel(
    val checkedInAt: Long? = null,
    val appointmentScheduledAt: Long = 0,
    val doctorUid: String? = "",
    val mobileNumber: String = "",
    val origin: String = "",
    val patientName: String = "",
    val patientUid: String? = null,
    @get:PropertyName("isCancelled") @set:PropertyName("isCancelled") var isCancelled: Boolean = false,
    @get:Exclude @set:Exclude var id: String? = null,

    @ServerTimestamp
    val createdAt: Date? = null,

    @ServerTimestamp
    val updatedAt: Date? = null,

    @get:Exclude val profileImageLastUpdatedOn: Long? = 0
)
