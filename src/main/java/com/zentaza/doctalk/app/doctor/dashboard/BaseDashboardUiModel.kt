/*
 * Row types for the dashboard list, one per section; the data rows carry the values they display,
 * while the broadcast row is a stateless singleton holding nothing.
 */
package com.zentaza.doctalk.app.doctor.dashboard

sealed class BaseDashboardUiModel{
    data class HeaderItem(val name: String): BaseDashboardUiModel()
    data class ProfileItem(val doctorUid: String): BaseDashboardUiModel()
    object BroadcastMessageItem: BaseDashboardUiModel()
    data class FeedbackItem(val avgRating: Int, val ratings: List<Int>): BaseDashboardUiModel()
    data class RevenueItem(val total: Int, val monthly: Int): BaseDashboardUiModel()
    data class MedicalRecordsItem(val total: Int, val monthly: Int): BaseDashboardUiModel()
}
