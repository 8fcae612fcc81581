/*
 * States the view model emits for rendering; only Error and ShowReviews carry data, and the others
 * are singletons.
 */
package com.zentaza.doctalk.app.doctor.reviews

sealed class ReviewsUiState {
    object InitialState : ReviewsUiState()
    object Loading : ReviewsUiState()
    object Empty : ReviewsUiState()
    class Error(val message: String) : ReviewsUiState()
    class ShowReviews(val uiModels: List<BaseReviewModel>) : ReviewsUiState()
}
