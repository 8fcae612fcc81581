/*
 * Result carrying display models, which the reducer turns into ShowAppointments.
 */
package com.zentaza.doctalk.common.appointments

import com.zentaza.doctalk.common.core.Result

class TransformedAppointments(val uiModels: List<AppointmentUiModel>) : Result()
