/*
 * Delegates both review queries unchanged to the injected DoctorReviewsDao and holds no state, so
 * results, errors and threading all come from the DAO.
 */
package com.zentaza.doctalk.app.doctor.repos.doctorReviews

import io.reactivex.Observable

class DoctorReviewsRepository(private val reviewsDao: DoctorReviewsDao) {

    fun getAllReviews(action: GetAllReviewsAction): Observable<GetAllReviewsResult> {
        return reviewsDao.getAllReviews(action)
    }

    fun getLatestThreeReviews(action: GetLatestThreeReviewsAction): Observable<GetLatestThreeReviewsResult> {
        return reviewsDao.getLatestThreeReviews(action)
    }
}
