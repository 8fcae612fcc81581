/*
 * Names the period a stat covers; AggregateRevenue defaults to YEARLY, AggregateRecordsCount to
 * MONTHLY and AggregateRatings to AGGREGATE.
 */
package com.zentaza.doctalk.app.doctor.repos.doctorstats

enum class DoctorStatsType(simpleName: String) {
    DAILY("daily"), MONTHLY("monthly"), YEARLY("yearly"), AGGREGATE("count")
}
