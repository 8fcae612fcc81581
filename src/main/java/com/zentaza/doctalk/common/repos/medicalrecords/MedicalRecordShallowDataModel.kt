/*
 * Carries a medical record's summary fields for Firestore; every constructor parameter has a
 * default, so Firestore can create an instance without arguments.
 */
package com.zentaza.doctalk.common.repos.medicalrecords

import com.google.firebase.firestore.PropertyName
import java.util.Date

/**
 * The PropertyName annotations keep the stored field named isDeleted rather than deleted.
 */
data class MedicalRecordShallowDataModel(
    var id: String = "",
    val referredTo: String? = null,
    val followUpDate: Date? = null,
    val suggestedDocTalkPlanDuration: Double? = null,
    val medicalRecordCharge: Int? = null,
    val doctorUid: String = "",
    val patientUid: String = "",
    val notes: String = "",
    @get:PropertyName("isDeleted") @set:PropertyName("isDeleted") var isDeleted: Boolean = false,
    val timeElapsed: Long = 0,
    val downloadUrl: String = "",
    val createdAt: Date = Date(),
    val updatedAt: Date = Date()
)
