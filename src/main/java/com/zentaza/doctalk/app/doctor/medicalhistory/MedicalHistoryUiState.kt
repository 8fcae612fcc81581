/*
 * The states the view model emits; Empty and Error close the screen, and only Error may carry a
 * null message.
 */
package com.zentaza.doctalk.app.doctor.medicalhistory

sealed class MedicalHistoryUiState {
    object InitialState : MedicalHistoryUiState()
    object Loading : MedicalHistoryUiState()
    class Empty(val message: String) : MedicalHistoryUiState()
    class Error(val message: String?) : MedicalHistoryUiState()
    class ShowMedicalHistory(val uiModel: MedicalHistoryUiModel) : MedicalHistoryUiState()
}
