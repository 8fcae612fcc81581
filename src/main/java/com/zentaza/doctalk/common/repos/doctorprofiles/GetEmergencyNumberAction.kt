/*
 * Emergency number request keyed by a doctor UID that may be null.
 */
package com.zentaza.doctalk.common.repos.doctorprofiles

import com.zentaza.doctalk.common.core.Action

class GetEmergencyNumberAction (val doctorUid: String?) : Action() {
}
