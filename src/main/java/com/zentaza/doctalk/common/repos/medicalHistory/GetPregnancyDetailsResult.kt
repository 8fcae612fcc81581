/*
 * Outcomes of a pregnancy-details lookup: in flight, found, not found, or failed with a throwable.
 */
package com.zentaza.doctalk.common.repos.medicalHistory

import com.zentaza.doctalk.common.core.Result
import org.threeten.bp.LocalDate

sealed class GetPregnancyDetailsResult : Result() {
    object InFlight : GetPregnancyDetailsResult()
    /**
     * Either date may be null, so a record can hold only one of lmp and edd.
     */
    class Found(val lmp: LocalDate?, val edd: LocalDate?) : GetPregnancyDetailsResult()
    class Error(val throwable: Throwable) : GetPregnancyDetailsResult()
    object NotFound : GetPregnancyDetailsResult()
}
