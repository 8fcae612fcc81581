/*
 * Result holding appointment UI models and a more-present flag, the same fields that
 * ShowAppointments has.
 */
package com.zentaza.doctalk.app.doctor.patientinformation

import com.zentaza.doctalk.common.appointments.AppointmentUiModel
import com.zentaza.doctalk.common.core.Result

class TransformedAppointments(
    val uiModels: List<AppointmentUiModel>,
    val areMoreAppointmentsPresent: Boolean
) : Result()
