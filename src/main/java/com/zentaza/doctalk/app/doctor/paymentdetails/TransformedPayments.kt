/*
 * Carries the flattened month and payment rows from transform to the reducer.
 */
package com.zentaza.doctalk.app.doctor.paymentdetails

import com.zentaza.doctalk.common.core.Result

internal class TransformedPayments(
    val uiModels: List<Any>
) : Result()
