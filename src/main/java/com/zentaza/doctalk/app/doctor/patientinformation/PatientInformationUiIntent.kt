/*
 * Lists the requests for patient or pregnancy information, each carrying the patient and doctor
 * UIDs. Because the class is sealed, a when over it can cover both kinds exhaustively without an
 * else branch.
 */
package com.zentaza.doctalk.app.doctor.patientinformation

sealed class PatientInformationUiIntent {

    // Patient information
    class GetPatientInformation(
            val patientUid: String,
            val doctorUid: String
    ) : PatientInformationUiIntent()

    // Pregnancy information
    class GetPregnancyInformation(
            val patientUid: String,
            val doctorUid: String
    ) : PatientInformationUiIntent()

}
