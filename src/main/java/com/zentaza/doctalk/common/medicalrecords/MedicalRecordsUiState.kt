/*
 * Screen states the reducer produces: before any request, loading, failed with a message, nothing
 * found, or records to show.
 */
package com.zentaza.doctalk.common.medicalrecords

sealed class MedicalRecordsUiState {
    object InitialState : MedicalRecordsUiState()
    object Loading : MedicalRecordsUiState()
    class Error(val message: String) : MedicalRecordsUiState()
    object Empty : MedicalRecordsUiState()
    class ShowMedicalRecords(val uiModels: List<MedicalRecordUiModel>) : MedicalRecordsUiState()
}
