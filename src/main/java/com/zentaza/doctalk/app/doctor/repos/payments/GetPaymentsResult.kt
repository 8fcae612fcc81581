/*
 * Sealed outcomes of a doctor-wide payments fetch, parallel to GetPaymentResult but with the list
 * named payments.
 */
package com.zentaza.doctalk.app.doctor.repos.payments

import com.zentaza.doctalk.common.core.Result

sealed class GetPaymentsResult : Result() {
    class Found(
            val payments: List<PaymentDataModel>
    ) : GetPaymentsResult()

    object NotFound : GetPaymentsResult()
    class Error(
            val throwable: Throwable
    ) : GetPaymentsResult()

    object InFlight : GetPaymentsResult()
}
