/*
 * Shows a doctor's payments in a list that switches between loading, error, empty and content
 * screens. On create it builds the view model over a repository and a DAO on the Firebase root
 * reference. It then sends a single GetPaymentDetails intent for getUid() through the view model's
 * bind transformer. Each emitted PaymentDetailsUiState is routed to the matching screen method.
 * The recycler adapter exists only after InitialState arrives, so the state stream must emit
 * InitialState before ShowPaymentDetails.
 */
package com.zentaza.doctalk.app.doctor.paymentdetails

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.zentaza.doctalk.app.doctor.DoctorApplication
import com.zentaza.doctalk.app.doctor.R
import com.zentaza.doctalk.app.doctor.repos.payments.PaymentsFbDao
import com.zentaza.doctalk.app.doctor.repos.payments.PaymentsRepository
import com.zentaza.doctalk.common.core.UiStateActivity
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_payment_details.*

class PaymentDetailsActivity : UiStateActivity() {
    private lateinit var paymentDetailsRecyclerAdapter: PaymentDetailsRecyclerAdapter
    private lateinit var paymentDetailsViewModel: PaymentDetailsViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The view model must exist first, because initRxViewBindings reads this lateinit field
        // and would throw if it were unset.
        initViewModel()
        initRxViewBindings()
    }

    private fun initRxViewBindings() {
        // just emits this one intent and completes, so details are requested once per onCreate,
        // including when a configuration change recreates the activity.
        val disposable = Observable.just(PaymentDetailsUiIntent.GetPaymentDetails(getUid()))
                .compose(paymentDetailsViewModel.bind())
                .subscribe { paymentDetailsUiState: PaymentDetailsUiState ->
                    when (paymentDetailsUiState) {
                        is PaymentDetailsUiState.InitialState -> initialUiState()
                        is PaymentDetailsUiState.Loading -> loadingUiState()
                        is PaymentDetailsUiState.Error -> errorUiState()
                        is PaymentDetailsUiState.Empty -> emptyUiState()
                        is PaymentDetailsUiState.ShowPaymentDetails -> showPaymentDetailsUiState(
                                paymentDetailsUiState.uiModels
                        )
                    }
                }

        addCreateSubscription(disposable)
    }

    override fun getLayoutId() = R.layout.activity_payment_details

    private fun emptyUiState() = showEmpty(
            emptyDrawableRes = R.drawable.drawable_ic_empty_payments,
            emptyHeading = R.string.payment_details_empty_title,
            emptyDescription = R.string.payment_details_empty_description
    )

    private fun initialUiState() {
        // A fresh adapter is created on every InitialState, which replaces any earlier adapter
        // along with its rows.
        paymentDetailsRecyclerAdapter = PaymentDetailsRecyclerAdapter()

        recycler_view_payments.layoutManager = LinearLayoutManager(this)
        recycler_view_payments.adapter = paymentDetailsRecyclerAdapter
    }

    private fun showPaymentDetailsUiState(uiModels: List<Any>) {
        // add replaces the adapter's rows rather than appending, so repeated ShowPaymentDetails
        // states don't duplicate entries.
        paymentDetailsRecyclerAdapter.add(uiModels)

        showContent()
    }

    private fun errorUiState() = showError(View.OnClickListener {})

    private fun loadingUiState() = showLoading()

    private fun initViewModel() {
        // Dependencies are wired by hand here: the DAO reads from the application's Firebase root
        // reference and the repository wraps it.
        paymentDetailsViewModel = PaymentDetailsViewModel(
                PaymentsRepository(
                        PaymentsFbDao(DoctorApplication
                                           .getFirebaseRootReference()
                        )
                )
        )
    }
}
