/*
 * Review record in which every field has a default, so Kotlin also generates a no-argument
 * constructor.
 */
package com.zentaza.doctalk.app.doctor.repos.doctorReviews

import java.util.Date

data class DoctorReview(
    var uid: String = "",
    val comment: String? = null,
    val doctorUid: String = "",
    val medicalRecordUid: String = "",
    val patientUid: String = "",
    val rating: Int? = null,
    val createdAt: Date = Date()
)
