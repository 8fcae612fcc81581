/*
 * Shows a list of reviews. It does this by passing one GetReviews intent, built from the inherited
 * uid, through the view model's bind transformer and rendering each ReviewsUiState that comes
 * back. The adapter and RecyclerView are set up only when InitialState arrives. After that, the
 * other states switch between the loading view and the content. The view model is built in
 * onCreate over a Firestore-backed repository.
 */
package com.zentaza.doctalk.app.doctor.reviews

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.MenuItem
import com.zentaza.doctalk.app.doctor.R
import com.zentaza.doctalk.app.doctor.repos.doctorReviews.DoctorReviewsFsDao
import com.zentaza.doctalk.app.doctor.repos.doctorReviews.DoctorReviewsRepository
import com.zentaza.doctalk.common.core.UiStateActivity
import com.zentaza.doctalk.common.extensions.ui.dpToPixels
import com.zentaza.doctalk.common.uielements.VerticalSpaceItemDecoration
import com.google.firebase.firestore.FirebaseFirestore
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_reviews.*

class ReviewsActivity : UiStateActivity() {

    private lateinit var viewModel: ReviewsViewModel
    private lateinit var reviewsAdapter: ReviewsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run first, because initRxViewBindings calls bind() on this lateinit viewModel.
        initViewModel()
        initRxViewBindings()
    }

    private fun initRxViewBindings() {
        // requireNotNull throws IllegalArgumentException when uid is null.
        addCreateSubscription(Observable.just(ReviewsUiIntent.GetReviews(requireNotNull(uid)))
            .compose(viewModel.bind())
            .subscribe(Consumer {
                // Each state maps to one render method, and a state not listed here is ignored.
                when (it) {
                    is ReviewsUiState.InitialState -> initialUiState()
                    is ReviewsUiState.Loading -> loadingUiState()
                    is ReviewsUiState.Empty -> emptyUiState()
                    is ReviewsUiState.Error -> errorUiState(it.message)
                    is ReviewsUiState.ShowReviews -> showReviewsUiState(it.uiModels)
                }
            }))
    }

    private fun showReviewsUiState(uiModels: List<BaseReviewModel>) {
        showContent()
        reviewsAdapter.submitList(uiModels)
    }

    // An error ends the screen: the message is toasted and the activity finishes.
    private fun errorUiState(message: String) {
        showContent()
        showToast(message)
        finish()
    }

    // Clears any earlier rows, leaving the empty text view that initialUiState registered on the
    // RecyclerView.
    private fun emptyUiState() {
        showContent()
        reviewsAdapter.submitList(emptyList())
    }

    private fun loadingUiState() {
        showLoading()
    }

    // reviewsAdapter is assigned only here, so Empty or ShowReviews arriving before InitialState
    // would throw UninitializedPropertyAccessException.
    private fun initialUiState() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        reviewsAdapter = ReviewsAdapter()
        recyler_view_reviews.run {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            setEmptyView(text_empty_recycler_view)
            adapter = reviewsAdapter
            addItemDecoration(VerticalSpaceItemDecoration(8.dpToPixels(context)))
        }
    }

    private fun initViewModel() {
        val doctorReviewsRepository = DoctorReviewsRepository(DoctorReviewsFsDao(FirebaseFirestore.getInstance()))
        viewModel = ReviewsViewModel(doctorReviewsRepository)
    }

    override fun getLayoutId() = R.layout.activity_reviews

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The up arrow enabled in initialUiState acts like back and reports the item as
            // consumed.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    companion object {
        fun createIntent(context: Context) = Intent(context, ReviewsActivity::class.java)
    }
}
