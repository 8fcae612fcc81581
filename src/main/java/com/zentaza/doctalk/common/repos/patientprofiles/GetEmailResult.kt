/*
 * Outcomes of looking up a patient's email: not found, found with the address, error, or in
 * flight.
 */
package com.zentaza.doctalk.common.repos.patientprofiles

import com.zentaza.doctalk.common.core.Result

sealed class GetEmailResult : Result() {
    object NotFound : GetEmailResult()
    class Found(val email: String) : GetEmailResult()
    class Error(val throwable: Throwable) : GetEmailResult()
    object InFlight : GetEmailResult()

}
