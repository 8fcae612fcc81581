/*
 * Lists the states an add-patient flow can report: initial, loading and patient added, plus states
 * that carry a message for a general error, an invalid name, an invalid mobile number or a
 * validation failure.
 */
package com.zentaza.doctalk.app.doctor.addpatient

sealed class AddPatientUiState {

    object InitialState : AddPatientUiState()
    object Loading : AddPatientUiState()
    class Error(val message: String?) : AddPatientUiState()
    class InvalidName(val message: String) : AddPatientUiState()
    class InvalidMobile(val message: String) : AddPatientUiState()
    class ValidationError(val message: String?) : AddPatientUiState()
    object PatientAdded : AddPatientUiState()


}
