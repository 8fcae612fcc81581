/*
 * Forwards each action unchanged to the PaymentsDao and returns the DAO's result stream as it is.
 */
package com.zentaza.doctalk.app.doctor.repos.payments

import io.reactivex.Observable

class PaymentsRepository(private val paymentsDao: PaymentsDao) {

    fun getPaymentDetails(paymentDetailsAction: GetPaymentsAction): Observable<GetPaymentsResult> {
        return paymentsDao.getPayments(paymentDetailsAction)
    }

    fun getPaymentsByPatient(action: GetPaymentAction): Observable<GetPaymentResult> {
        return paymentsDao.getPayment(action)
    }
}
