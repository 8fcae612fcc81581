/*
 * Lists the states the view model emits; the activity's when maps each one to a single display
 * method.
 */
package com.zentaza.doctalk.common.appointments

sealed class AppointmentsUiState {

    object InitialState : AppointmentsUiState()

    object Loading : AppointmentsUiState()

    class Error(val message: String?) : AppointmentsUiState()

    object Empty : AppointmentsUiState()

    class ShowAppointments(val uiModels: List<AppointmentUiModel>) : AppointmentsUiState()
}
