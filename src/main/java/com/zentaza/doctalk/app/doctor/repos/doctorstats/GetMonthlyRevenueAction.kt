/*
 * Request for one doctor's revenue in a single month and year, keyed the same way as the monthly
 * records request.
 */
package com.zentaza.doctalk.app.doctor.repos.doctorstats

import com.zentaza.doctalk.common.core.Action
import org.threeten.bp.Month
import org.threeten.bp.Year

data class GetMonthlyRevenueAction(val doctorUid: String,
                                   val month: Month,
                                   val year: Year) : Action()
