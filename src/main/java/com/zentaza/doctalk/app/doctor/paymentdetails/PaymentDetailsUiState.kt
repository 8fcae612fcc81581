/*
 * Screen states emitted to the activity; ShowPaymentDetails carries the adapter's mixed month and
 * payment rows.
 */
package com.zentaza.doctalk.app.doctor.paymentdetails

sealed class PaymentDetailsUiState {
    object InitialState : PaymentDetailsUiState()
    object Loading : PaymentDetailsUiState()
    class Error(val message: String?) : PaymentDetailsUiState()
    class ShowPaymentDetails(val uiModels: List<Any>) : PaymentDetailsUiState()
    object Empty : PaymentDetailsUiState()
}
