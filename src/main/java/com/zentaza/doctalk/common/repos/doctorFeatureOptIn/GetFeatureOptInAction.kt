/*
 * Request value carrying the doctor UID for a feature opt-in lookup.
 */
package com.zentaza.doctalk.common.repos.doctorFeatureOptIn

import com.zentaza.doctalk.common.core.Action

class GetFeatureOptInAction (val doctorUid: String) : Action() {
}
