/*
 * Input for saving gynac history: doctor and patient uids, a pregnancy flag, optional edd and lmp.
 */
package com.zentaza.doctalk.common.repos.medicalHistory

import org.threeten.bp.LocalDate

data class SaveGynacHistoryAction(
    val doctorUid: String,
    val patientUid: String,
    val isPregnant: Boolean,
    val edd: LocalDate?,
    val lmp: LocalDate?
)
