/*
 * Result holding medical record UI models and a more-present flag, the same fields that
 * ShowMedicalRecords has.
 */
package com.zentaza.doctalk.app.doctor.patientinformation

import com.zentaza.doctalk.common.core.Result
import com.zentaza.doctalk.common.medicalrecords.MedicalRecordUiModel

class TransformedMedicalRecords(
    val uiModels: List<MedicalRecordUiModel>,
    val areMoreMedicalRecordsPresent: Boolean
) : Result()
