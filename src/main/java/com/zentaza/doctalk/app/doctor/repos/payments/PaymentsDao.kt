/*
 * Each lookup returns an RxJava Observable of its sealed result, keyed by doctor or doctor-patient
 * pair.
 */
package com.zentaza.doctalk.app.doctor.repos.payments

import io.reactivex.Observable

interface PaymentsDao {
    fun getPayment(action: GetPaymentAction): Observable<GetPaymentResult>

    fun getPayments(getPaymentsAction: GetPaymentsAction): Observable<GetPaymentsResult>
}
