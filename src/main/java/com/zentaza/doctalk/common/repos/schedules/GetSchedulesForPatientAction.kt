/*
 * Requests the schedules that link one doctor and one patient; unlike several actions here, it
 * extends Action.
 */
package com.zentaza.doctalk.common.repos.schedules

import com.zentaza.doctalk.common.core.Action

data class GetSchedulesForPatientAction(val doctorUid: String,
                                        val patientUid: String) : Action()
