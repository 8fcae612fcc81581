/*
 * Request for when the given patient's profile image was last updated.
 */
package com.zentaza.doctalk.common.repos.patientprofiles

import com.zentaza.doctalk.common.core.Action

class GetProfileImageLastUpdatedOnAction(val patientUid: String) : Action()
