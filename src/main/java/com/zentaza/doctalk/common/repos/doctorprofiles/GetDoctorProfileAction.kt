/*
 * Request value holding the non-null UID of the doctor whose profile is wanted.
 */
package com.zentaza.doctalk.common.repos.doctorprofiles

import com.zentaza.doctalk.common.core.Action

class GetDoctorProfileAction(val doctorUid: String) : Action()
