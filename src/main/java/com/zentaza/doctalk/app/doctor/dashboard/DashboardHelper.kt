/*
 * Unwraps repository result types into plain values, giving null whenever a lookup did not return
 * Found, and builds the ordered list of dashboard rows from a TransformedDataResult.Data. The
 * header, profile and broadcast rows are always added, while the feedback, revenue and records
 * sections appear only when their data exists.
 */
package com.zentaza.doctalk.app.doctor.dashboard

import com.zentaza.doctalk.app.doctor.repos.doctorReviews.GetLatestThreeReviewsResult
import com.zentaza.doctalk.app.doctor.repos.doctorstats.GetAggregateRatingResult
import com.zentaza.doctalk.app.doctor.repos.doctorstats.GetAggregateRecordsResult
import com.zentaza.doctalk.app.doctor.repos.doctorstats.GetAggregateRevenueResult
import com.zentaza.doctalk.app.doctor.repos.doctorstats.GetMonthlyRecordsResult
import com.zentaza.doctalk.app.doctor.repos.doctorstats.GetMonthlyRevenueResult
import com.zentaza.doctalk.common.repos.doctorprofiles.GetDoctorProfileResult

const val GENERIC_WELCOME_MESSAGE = "Hello, Doctor"

/**
 * Any non-Found result, such as a missing profile or a failure, falls back to the generic greeting
 * instead of null.
 */
fun getWelcomeMessage(doctorProfile: GetDoctorProfileResult): String = when(doctorProfile){
    is GetDoctorProfileResult.Found -> "Hello, ${doctorProfile.doctorProfile.fullName}"
    else -> GENERIC_WELCOME_MESSAGE
}

fun getAvgRating(aggregateRating: GetAggregateRatingResult): Int? = when(aggregateRating){
    is GetAggregateRatingResult.Found -> aggregateRating.rating
    else -> null
}

/**
 * mapNotNull drops reviews without a rating, so ratings 4, null, 5 become [4, 5]; an empty list
 * still counts as present.
 */
fun getLatestRatings(ratings: GetLatestThreeReviewsResult): List<Int>? = when(ratings){
    is GetLatestThreeReviewsResult.Found ->
        ratings.reviews.mapNotNull { it.rating }
    else -> null
}

fun getTotalRevenue(aggregateRevenue: GetAggregateRevenueResult): Int? = when(aggregateRevenue){
    is GetAggregateRevenueResult.Found -> aggregateRevenue.revenue
    else -> null
}

fun getMonthlyRevenue(monthlyRevenue: GetMonthlyRevenueResult): Int? = when(monthlyRevenue){
    is GetMonthlyRevenueResult.Found -> monthlyRevenue.revenue
    else -> null
}

fun getTotalRecords(aggregateRecords: GetAggregateRecordsResult): Int? = when(aggregateRecords){
    is GetAggregateRecordsResult.Found -> aggregateRecords.count
    else -> null
}

fun getMonthlyRecords(monthlyRecords: GetMonthlyRecordsResult): Int? = when(monthlyRecords){
    is GetMonthlyRecordsResult.Found -> monthlyRecords.count
    else -> null
}

fun createUiModels(result: TransformedDataResult.Data): List<BaseDashboardUiModel>{
    val modelList = mutableListOf<BaseDashboardUiModel>()

    modelList.add(BaseDashboardUiModel.HeaderItem(result.welcomeMessage))
    modelList.add(BaseDashboardUiModel.ProfileItem(result.doctorUid))
    modelList.add(BaseDashboardUiModel.BroadcastMessageItem)

    // The feedback row needs both the average and the list; if either is null, the whole section
    // is omitted.
    if(result.avgRating != null && result.ratings != null){
        modelList.add(BaseDashboardUiModel.FeedbackItem(result.avgRating, result.ratings))
    }

    if(result.totalRevenue != null){
        // Only the total decides whether the row appears; a missing monthly value shows as 0, so
        // total 1200 with monthly null gives RevenueItem(1200, 0).
        modelList.add(BaseDashboardUiModel.RevenueItem(result.totalRevenue, if(result.monthlyRevenue == null) 0 else result.monthlyRevenue))
    }

    // The same rule as revenue: the total gates the row and a null monthly count becomes 0.
    if(result.totalRecordsCount != null){
        modelList.add(BaseDashboardUiModel.MedicalRecordsItem(result.totalRecordsCount, if(result.monthlyRecordsCount == null) 0 else result.monthlyRecordsCount))
    }

    return modelList
}
