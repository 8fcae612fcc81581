/*
 * Row models for the reviews list: either a date header holding a LocalDateTime, or a wrapped
 * DoctorReview.
 */
package com.zentaza.doctalk.app.doctor.reviews

import com.zentaza.doctalk.app.doctor.repos.doctorReviews.DoctorReview
import org.threeten.bp.LocalDateTime

sealed class BaseReviewModel {
    data class HeaderItem(val dateTime: LocalDateTime) : BaseReviewModel()
    data class ReviewItem(val review: DoctorReview) : BaseReviewModel()
}
