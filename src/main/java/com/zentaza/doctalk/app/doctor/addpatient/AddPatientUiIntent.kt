/*
 * Carries a request to add a patient; the fee and months are null when no cash subscription is
 * chosen.
 */
package com.zentaza.doctalk.app.doctor.addpatient

sealed class AddPatientUiIntent {

    class AddPatient(
            val patientName: String,
            val mobileNumber: String,
            val countryCode: String,
            val doctorFee: Long?,
            val months: Int?,
            val doctorUid: String
    ) : AddPatientUiIntent()
}
