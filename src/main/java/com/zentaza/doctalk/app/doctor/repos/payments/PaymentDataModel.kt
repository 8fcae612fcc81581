/*
 * Payment record; since every field has a default, Kotlin also emits a no-argument constructor.
 */
package com.zentaza.doctalk.app.doctor.repos.payments

class PaymentDataModel(
        val amountPaid : Int = 0,
        val method: String = "",
        val paidOn : Long = 0L,
        val patientName: String = "",
        val status: String = "",
                       val patientUid: String = ""
)
