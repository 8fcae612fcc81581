/*
 * Requests sent to the view model; GetReviews carries a doctor uid.
 */
package com.zentaza.doctalk.app.doctor.reviews

sealed class ReviewsUiIntent {
    class GetReviews(val doctorUid: String) : ReviewsUiIntent()
}
