/*
 * Action asking for a patient's medical records; doctorUid may be null.
 */
package com.zentaza.doctalk.common.repos.medicalrecords

import com.zentaza.doctalk.common.core.Action

data class GetMedicalRecordsAction(
    val patientUid: String,
    val doctorUid: String?
): Action()
