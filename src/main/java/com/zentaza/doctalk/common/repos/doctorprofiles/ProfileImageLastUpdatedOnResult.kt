/*
 * Outcomes of a request for the time the profile image was last updated.
 */
package com.zentaza.doctalk.common.repos.doctorprofiles

import com.zentaza.doctalk.common.core.Result

sealed class ProfileImageLastUpdatedOnResult : Result(){
    object InFlight : ProfileImageLastUpdatedOnResult()
    /**
     * The timestamp is a non-null Long, so Success always holds a value.
     */
    class Success (val timestamp: Long) : ProfileImageLastUpdatedOnResult()
    class Error (val message: String?) : ProfileImageLastUpdatedOnResult()
}
