/*
 * States the view model sends back to the emergency-number screen: a shared loading state, then
 * success or error for fetching and for updating, plus a validation error for a rejected number.
 */
package com.zentaza.doctalk.app.doctor.emergencycall

sealed class EmergencyNumberUiState {
    object Loading : EmergencyNumberUiState()

    /* fetching number results */
    class GetNumberSuccess(val emergencyContactNumber: String?) : EmergencyNumberUiState()
    class GetNumberError(val message: String?) : EmergencyNumberUiState()

    /* update number results */
    class UpdateNumberValidationError(val message: String?) : EmergencyNumberUiState()
    object UpdateNumberSuccess: EmergencyNumberUiState()
    class UpdateNumberError(val message: String?): EmergencyNumberUiState()
}
