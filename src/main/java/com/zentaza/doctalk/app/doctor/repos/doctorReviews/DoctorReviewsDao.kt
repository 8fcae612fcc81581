/*
 * Contract for the review source, keyed by doctor uid: fetch all of a doctor's reviews or only the
 * latest three.
 */
package com.zentaza.doctalk.app.doctor.repos.doctorReviews

import io.reactivex.Observable

interface DoctorReviewsDao {
    fun getAllReviews(action: GetAllReviewsAction): Observable<GetAllReviewsResult>
    fun getLatestThreeReviews(action: GetLatestThreeReviewsAction): Observable<GetLatestThreeReviewsResult>
}
