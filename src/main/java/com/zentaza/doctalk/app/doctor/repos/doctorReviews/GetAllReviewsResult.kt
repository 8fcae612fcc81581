/*
 * Outcomes of fetching all reviews: pending, failed with its Throwable, nothing found, or found
 * with the list.
 */
package com.zentaza.doctalk.app.doctor.repos.doctorReviews

import com.zentaza.doctalk.common.core.Result

sealed class GetAllReviewsResult : Result() {
    object InFlight : GetAllReviewsResult()
    class Error(val throwable: Throwable) : GetAllReviewsResult()
    object NotFound : GetAllReviewsResult()
    class Found(val reviews: List<DoctorReview>) : GetAllReviewsResult()
}
