/*
 * Pairs a month name with its earned total, both as strings.
 */
package com.zentaza.doctalk.app.doctor.paymentdetails

class MonthUiModel(
        val monthName: String,
        val totalEarned: String
)
