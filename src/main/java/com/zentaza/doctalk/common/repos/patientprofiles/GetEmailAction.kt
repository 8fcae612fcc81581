package com.zentaza.doctalk.common.repos.patientprofiles

import com.zentaza.doctalk.common.core.Action

/**
 * To get the email of a patient
 */
class GetEmailAction(val patientUid: String?) : Action()
