/*
 * Sealed outcomes of one doctor-patient payment lookup, matched exhaustively by a when.
 */
package com.zentaza.doctalk.app.doctor.repos.payments

import com.zentaza.doctalk.common.core.Result

sealed class GetPaymentResult : Result() {
    /**
     * Holds a list, so one pair can yield several payments.
     */
    class Found(
            val paymentDataModels: List<PaymentDataModel>
    ) : GetPaymentResult()

    object NotFound : GetPaymentResult()
    class Error(
            val throwable: Throwable
    ) : GetPaymentResult()

    object InFlight : GetPaymentResult()
}
