/*
 * Request for the most recent three reviews of the doctor identified by doctorUid.
 */
package com.zentaza.doctalk.app.doctor.repos.doctorReviews

import com.zentaza.doctalk.common.core.Action

data class GetLatestThreeReviewsAction(val doctorUid: String) : Action()
