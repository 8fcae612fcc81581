/*
 * Reads a doctor's reviews from Firestore as live result streams. Both queries share reviewsQuery,
 * so they use the same filter and newest-first order, and the latest-three query only adds a
 * limit. Each snapshot is turned into DoctorReview objects that carry their document ids.
 */
package com.zentaza.doctalk.app.doctor.repos.doctorReviews

import com.zentaza.doctalk.common.extensions.rx.mapQueryToGetResult
import com.zentaza.doctalk.common.extensions.rx.snapshotListener
import com.zentaza.doctalk.common.firebase.FirestoreCollection
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot
import io.reactivex.Observable

/**
 * Listens to the doctor's documents in reviews, newest first: InFlight, then Found or NotFound on
 * every change; failures are logged and end as Error.
 */
class DoctorReviewsFsDao(private val firestore: FirebaseFirestore) : DoctorReviewsDao {

    override fun getAllReviews(action: GetAllReviewsAction): Observable<GetAllReviewsResult> {
        // The listener stays open, so every added, changed or removed review brings a new Found or
        // NotFound built from the whole matching set.
        return reviewsQuery(action.doctorUid)
                .snapshotListener()
                .mapQueryToGetResult<QuerySnapshot, GetAllReviewsResult>({ GetAllReviewsResult.Found(it.toReviews()) },
                        GetAllReviewsResult.InFlight, GetAllReviewsResult.NotFound, { GetAllReviewsResult.Error(it) })
    }

    override fun getLatestThreeReviews(action: GetLatestThreeReviewsAction): Observable<GetLatestThreeReviewsResult> {
        return reviewsQuery(action.doctorUid)
                .limit(3)
                .snapshotListener()
                .mapQueryToGetResult<QuerySnapshot, GetLatestThreeReviewsResult>({ GetLatestThreeReviewsResult.Found(it.toReviews()) },
                        GetLatestThreeReviewsResult.InFlight, GetLatestThreeReviewsResult.NotFound, { GetLatestThreeReviewsResult.Error(it) })
    }

    /**
     * Filtering on doctorUid while ordering on createdAt needs a Firestore composite index on
     * those two fields.
     */
    private fun reviewsQuery(doctorUid: String): Query =
            firestore.collection(FirestoreCollection.REVIEWS.simpleName)
                    .whereEqualTo("doctorUid", doctorUid)
                    .orderBy("createdAt", Query.Direction.DESCENDING)

    // The document id is not a stored field, so it is copied onto the review.
    private fun QuerySnapshot.toReviews(): List<DoctorReview> =
            documents.map { document -> document.toObject(DoctorReview::class.java).apply { uid = document.id } }
}
