/*
 * Outcomes of the existence check: in flight, details present, details missing, or an error; only
 * Error carries data.
 */
package com.zentaza.doctalk.common.repos.medicalHistory

import com.zentaza.doctalk.common.core.Result

sealed class PregnancyDetailsExistsResult : Result() {
    class Error(val throwable: Throwable) : PregnancyDetailsExistsResult()
    object InFlight : PregnancyDetailsExistsResult()
    object DetailsPresent : PregnancyDetailsExistsResult()
    object DetailsMissing : PregnancyDetailsExistsResult()
}
