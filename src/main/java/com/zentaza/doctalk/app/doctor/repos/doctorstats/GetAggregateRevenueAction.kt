/*
 * Request naming the doctor UID whose aggregate revenue should be fetched.
 */
package com.zentaza.doctalk.app.doctor.repos.doctorstats

import com.zentaza.doctalk.common.core.Action

data class GetAggregateRevenueAction(val doctorUid: String) : Action()
