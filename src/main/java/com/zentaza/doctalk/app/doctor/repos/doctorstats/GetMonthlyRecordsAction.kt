/*
 * Request for one doctor's record count in a single month and year, given as ThreeTen backport
 * Month and Year values.
 */
package com.zentaza.doctalk.app.doctor.repos.doctorstats

import com.zentaza.doctalk.common.core.Action
import org.threeten.bp.Month
import org.threeten.bp.Year

data class GetMonthlyRecordsAction(val doctorUid: String,
                                   val month: Month,
                                   val year: Year) : Action()
