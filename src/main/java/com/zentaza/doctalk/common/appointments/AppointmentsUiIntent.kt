/*
 * Defines the requests the appointments screen sends its view model, the only one being a fetch
 * for one patient and doctor pair.
 */
package com.zentaza.doctalk.common.appointments

sealed class AppointmentsUiIntent {

    class GetAppointments(
            val patientUid: String,
            val doctorUid: String
    ) : AppointmentsUiIntent()
}
