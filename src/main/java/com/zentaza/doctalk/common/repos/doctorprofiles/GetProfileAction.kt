/*
 * Request value for a full profile, keyed by the doctor's non-null UID.
 */
package com.zentaza.doctalk.common.repos.doctorprofiles

import com.zentaza.doctalk.common.core.Action

class GetProfileAction(val doctorUid: String) : Action()
