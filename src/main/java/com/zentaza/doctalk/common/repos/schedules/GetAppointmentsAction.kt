/*
 * Requests appointments for one date, with an optional doctor id.
 */
package com.zentaza.doctalk.common.repos.schedules

import org.threeten.bp.LocalDate

data class GetAppointmentsAction(val doctorUid: String?,
                                 val date: LocalDate)
