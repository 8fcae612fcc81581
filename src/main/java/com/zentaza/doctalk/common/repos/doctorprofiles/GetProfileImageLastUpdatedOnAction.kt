/*
 * Requests the time the doctor's profile image was last updated, by UID.
 */
package com.zentaza.doctalk.common.repos.doctorprofiles

import com.zentaza.doctalk.common.core.Action

class GetProfileImageLastUpdatedOnAction (val doctorUid: String) : Action()
