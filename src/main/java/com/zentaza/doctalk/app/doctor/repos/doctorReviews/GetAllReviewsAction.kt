/*
 * Request for every review of the doctor identified by doctorUid.
 */
package com.zentaza.doctalk.app.doctor.repos.doctorReviews

import com.zentaza.doctalk.common.core.Action

data class GetAllReviewsAction(val doctorUid: String) : Action()
