/*
 * One payment row, holding text already formatted for display.
 */
package com.zentaza.doctalk.app.doctor.paymentdetails

class PaymentUiModel(
    val payeeName: String,
    val date: String,
    val paidAmount: String
)
