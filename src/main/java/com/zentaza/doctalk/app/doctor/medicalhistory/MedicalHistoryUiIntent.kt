/*
 * The only request type: load the history for one patient uid.
 */
package com.zentaza.doctalk.app.doctor.medicalhistory

sealed class MedicalHistoryUiIntent {
    class GetMedicalHistory(val patientUid: String) : MedicalHistoryUiIntent()
}
