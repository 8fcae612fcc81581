/*
 * Update request with a non-null new number and a doctor UID that may be null.
 */
package com.zentaza.doctalk.common.repos.doctorprofiles

import com.zentaza.doctalk.common.core.Action

class UpdateEmergencyNumberAction (val number : String, val doctorUid: String?) : Action() {
}
