/*
 * Speciality request whose doctor UID may be null, unlike the profile requests.
 */
package com.zentaza.doctalk.common.repos.doctorprofiles

import com.zentaza.doctalk.common.core.Action

class GetDoctorSpecialityAction(val doctorUid: String?) : Action() {
}
