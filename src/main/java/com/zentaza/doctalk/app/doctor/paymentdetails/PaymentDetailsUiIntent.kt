/*
 * The only intent, which loads payment details for the given doctor uid.
 */
package com.zentaza.doctalk.app.doctor.paymentdetails

sealed class PaymentDetailsUiIntent {
    class GetPaymentDetails(val doctorUid: String) : PaymentDetailsUiIntent()
}
