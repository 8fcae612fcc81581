/*
 * Outcomes of the image timestamp lookup, which has no NotFound case, so a Success always carries
 * a non-null Long.
 */
package com.zentaza.doctalk.common.repos.patientprofiles

import com.zentaza.doctalk.common.core.Result

sealed class GetProfileImageLastUpdatedOnResult : Result() {
    class Success(val profileImageLastUpdatedOn : Long) : GetProfileImageLastUpdatedOnResult()
    class Error(val throwable: Throwable) : GetProfileImageLastUpdatedOnResult()
    object InFlight : GetProfileImageLastUpdatedOnResult()
}
