/*
 * The one request this screen sends: load records for a patient and doctor.
 */
package com.zentaza.doctalk.common.medicalrecords

sealed class MedicalRecordsUiIntent {
    class GetMedicalRecords(val patientUid: String, val doctorUid: String) :
        MedicalRecordsUiIntent()
}
