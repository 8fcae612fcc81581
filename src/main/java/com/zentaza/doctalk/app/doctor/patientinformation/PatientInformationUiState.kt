/*
 * Closed set of states for the patient information view. It is grouped into patient info, medical
 * records, appointments and pregnancy details, and each group has its own loading, result or
 * not-found cases. Singleton objects carry no data, and classes carry the payload to show.
 */
package com.zentaza.doctalk.app.doctor.patientinformation

import com.zentaza.doctalk.common.appointments.AppointmentUiModel
import com.zentaza.doctalk.common.medicalrecords.MedicalRecordUiModel
import org.threeten.bp.LocalDate

sealed class PatientInformationUiState {
    object InitialState : PatientInformationUiState()
    object Loading : PatientInformationUiState()
    /**
     * The message is nullable, so whatever shows it needs its own fallback text.
     */
    class Error(val message: String?) : PatientInformationUiState()
    class ShowPatientInfo(val uiModel: PatientInfoUiModel) : PatientInformationUiState()

    object MedicalRecordsLoading : PatientInformationUiState()
    class ShowMedicalRecords(
        val uiModels: List<MedicalRecordUiModel>,
        val areMoreMedicalRecordsPresent: Boolean
    ) : PatientInformationUiState()
    object MedicalRecordsNotFound : PatientInformationUiState()

    object AppointmentsLoading : PatientInformationUiState()
    class ShowAppointments(
        val uiModels: List<AppointmentUiModel>,
        val areMoreAppointmentsPresent: Boolean
    ) : PatientInformationUiState()
    object AppointmentsNotFound : PatientInformationUiState()

    object PregnancyDetailsNotFound : PatientInformationUiState()
    /**
     * Both dates are nullable, so either one may be missing from a shown result.
     */
    class ShowPregnancyDetails(val lmp: LocalDate?, val edd: LocalDate?) : PatientInformationUiState()
}
