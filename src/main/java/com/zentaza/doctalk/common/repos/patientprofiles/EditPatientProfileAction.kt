/*
 * Request to update one patient's profile with a map of field names to new values.
 */
package com.zentaza.doctalk.common.repos.patientprofiles

import com.zentaza.doctalk.common.core.Action

data class EditPatientProfileAction(val patientUid: String, val dataMap: Map<String, Any>) : Action()
