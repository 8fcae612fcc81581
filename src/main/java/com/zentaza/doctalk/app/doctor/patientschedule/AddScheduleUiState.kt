/*
 * Closed set of scheduling screen states. Rescheduling reports through its own success and error
 * variants, separate from Success and Error.
 */
package com.zentaza.doctalk.app.doctor.patientschedule

sealed class AddScheduleUiState {
    object InitialState : AddScheduleUiState()
    object Loading : AddScheduleUiState()
    /**
     * Each flag marks one input field that failed validation, so several can be true at once.
     */
    class InvalidInput(
        val invalidPatientName: Boolean,
        val invalidMobileNumber: Boolean,
        val invalidDate: Boolean,
        val invalidTime: Boolean
    ) : AddScheduleUiState()
    class Error(val message: String?) : AddScheduleUiState()
    class Success(val message: String) : AddScheduleUiState()
    class RescheduleSuccess(val message: String) : AddScheduleUiState()
    class RescheduleError(val message: String?) : AddScheduleUiState()
    object DoubleAppointmentFound : AddScheduleUiState()
}
