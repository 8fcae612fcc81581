/*
 * Turns review requests into UI states for a doctor's reviews screen. GetReviews intents become
 * repository actions. Each Found result is regrouped into a header-and-review list and wrapped in
 * TransformedReviewsResult, while other repository results pass through unchanged. The reducer
 * then maps each result to a state without looking at the previous one, so every emission replaces
 * the screen state outright.
 */
package com.zentaza.doctalk.app.doctor.reviews

import com.zentaza.doctalk.app.doctor.repos.doctorReviews.DoctorReview
import com.zentaza.doctalk.app.doctor.repos.doctorReviews.DoctorReviewsRepository
import com.zentaza.doctalk.app.doctor.repos.doctorReviews.GetAllReviewsAction
import com.zentaza.doctalk.app.doctor.repos.doctorReviews.GetAllReviewsResult
import com.zentaza.doctalk.app.doctor.repos.doctorReviews.getCreatedAtTimestamp
import com.zentaza.doctalk.app.doctor.reviews.BaseReviewModel.HeaderItem
import com.zentaza.doctalk.app.doctor.reviews.BaseReviewModel.ReviewItem
import com.zentaza.doctalk.common.core.BaseViewModel
import com.zentaza.doctalk.common.core.Result

import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.functions.BiFunction

class ReviewsViewModel(
    private val reviewsRepo: DoctorReviewsRepository
) : BaseViewModel<ReviewsUiIntent, ReviewsUiState>() {
    override fun initialState() = ReviewsUiState.InitialState

    /**
     * Only GetReviews intents produce results, because the transformer's ofType filter drops every
     * other intent type.
     */
    override fun results(uiIntents: Observable<ReviewsUiIntent>): Observable<Result> {
        return uiIntents.compose(getReviewsTransformer())
    }

    override fun reducer(): BiFunction<ReviewsUiState, Result, ReviewsUiState> {
        // The previous state is ignored. A result the repository emits besides InFlight, NotFound,
        // Error or Found reaches the else branch and makes the reducer throw.
        return BiFunction { _, result ->
            when (result) {
                is GetAllReviewsResult.InFlight -> ReviewsUiState.Loading
                is GetAllReviewsResult.NotFound -> ReviewsUiState.Empty
                is GetAllReviewsResult.Error -> ReviewsUiState.Error(REVIEWS_ERROR_MSG)
                is TransformedReviewsResult -> ReviewsUiState.ShowReviews(result.uiModels)
                else -> throw IllegalArgumentException("Unknown result: $result")
            }
        }
    }

    private fun getReviewsTransformer(): ObservableTransformer<ReviewsUiIntent, Result> {
        // flatMap merges the result streams of every GetReviews intent, so a second request does
        // not cancel the first and their results may interleave.
        return ObservableTransformer { uiIntents ->
            uiIntents
                .ofType(ReviewsUiIntent.GetReviews::class.java)
                .map { GetAllReviewsAction(it.doctorUid) }
                .flatMap { reviewsRepo.getAllReviews(it) }
                .flatMap {
                    // Found is replaced by its grouped list, while other results reach the reducer
                    // as they are.
                    when (it) {
                        is GetAllReviewsResult.Found -> toTransformedResults(it.reviews)
                        else -> Observable.just(it)
                    }
                }
        }
    }

    // Groups reviews by creation date into a flat list of header items, each followed by its reviews
    private fun toTransformedResults(reviews: List<DoctorReview>): Observable<Result> {
        // Groups keep the order in which each date first appears and are not sorted. For
        // example, reviews dated A, B, A give [Header A, R1, R3, Header B, R2]. An empty list
        // yields ShowReviews with no items, not Empty.
        val uiModels =
            reviews.groupBy { review -> review.getCreatedAtTimestamp().toLocalDate().atStartOfDay() }
                .mapKeys { keyEntry ->
                    HeaderItem(keyEntry.key)
                }
                .mapValues { entry ->
                    entry.value.map { review -> ReviewItem(review) }
                }.flatMap { (headerItem, reviewItems) ->
                    listOf(headerItem) + reviewItems
                }

        // Emits a single result, so the outer flatMap adds exactly one item for each Found.
        return Observable.just(TransformedReviewsResult(uiModels))
    }

    companion object {
        /**
         * Shown as it is in the Error state, and no error detail from the repository is passed on.
         */
        const val REVIEWS_ERROR_MSG = "Unable to get the reviews. Please try later."
    }
}
