package com.zentaza.doctalk.common.repos.patientprofiles

import com.zentaza.doctalk.common.core.Action

/**
 * To get the details of a patient profile
 */
class GetPatientProfileAction(val patientUid: String) : Action()
