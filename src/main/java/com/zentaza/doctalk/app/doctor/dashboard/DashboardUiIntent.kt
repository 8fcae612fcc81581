/*
 * User intents for the dashboard; the single intent requests stats for a doctor uid.
 */
package com.zentaza.doctalk.app.doctor.dashboard

sealed class DashboardUiIntent {
    class GetDoctorStats(val doctorUid: String): DashboardUiIntent()
}
