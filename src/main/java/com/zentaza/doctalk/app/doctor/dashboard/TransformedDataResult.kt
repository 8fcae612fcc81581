/*
 * Results of the dashboard data step: InFlight while loading, Error with a message, or Data
 * holding the welcome text, the uid, and the nullable rating, record-count and revenue figures.
 */
package com.zentaza.doctalk.app.doctor.dashboard

import com.zentaza.doctalk.common.core.Result

sealed class TransformedDataResult : Result() {

    object InFlight : TransformedDataResult()

    class Error(
        val message: String
    ) : TransformedDataResult()

    class Data(
        val welcomeMessage: String,
        val doctorUid: String,
        val avgRating: Int?,
        val ratings: List<Int>?,
        val totalRecordsCount: Int?,
        val totalRevenue: Int?,
        val monthlyRecordsCount: Int?,
        val monthlyRevenue: Int?
    ) : TransformedDataResult()

}
