/*
 * Input for a double-booking check: an appointment time and an optional doctor id.
 */
package com.zentaza.doctalk.common.repos.schedules

data class DoubleBookingValidationAction(val appointmentScheduledAt: Long,
                                         val doctorUid: String?)
