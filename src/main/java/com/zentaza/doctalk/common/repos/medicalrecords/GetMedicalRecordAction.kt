/*
 * Action requesting one medical record, identified by its uid string.
 */
package com.zentaza.doctalk.common.repos.medicalrecords

import com.zentaza.doctalk.common.core.Action

data class GetMedicalRecordAction(val medicalRecordUid: String) : Action()
