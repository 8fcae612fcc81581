/*
 * Requests one doctor's aggregate rating through DoctorStatsDao.getAggregateRating.
 */
package com.zentaza.doctalk.app.doctor.repos.doctorstats

import com.zentaza.doctalk.common.core.Action

data class GetAggregateRatingAction(val doctorUid: String) : Action()
