/*
 * Mirrors the four outcomes of GetAllReviewsResult as a separate sealed type, so the results of
 * the two queries stay distinct at compile time.
 */
package com.zentaza.doctalk.app.doctor.repos.doctorReviews

import com.zentaza.doctalk.common.core.Result

sealed class GetLatestThreeReviewsResult : Result() {
    object InFlight : GetLatestThreeReviewsResult()
    class Error(val throwable: Throwable) : GetLatestThreeReviewsResult()
    object NotFound : GetLatestThreeReviewsResult()
    class Found(val reviews: List<DoctorReview>) : GetLatestThreeReviewsResult()
}
