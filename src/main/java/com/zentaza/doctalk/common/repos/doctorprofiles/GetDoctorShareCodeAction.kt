/*
 * Request value naming the doctor whose share code is wanted, by non-null UID.
 */
package com.zentaza.doctalk.common.repos.doctorprofiles

import com.zentaza.doctalk.common.core.Action

class GetDoctorShareCodeAction (val doctorUid: String) : Action() {
}
