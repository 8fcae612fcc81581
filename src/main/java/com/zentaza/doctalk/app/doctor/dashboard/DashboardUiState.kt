/*
 * Dashboard screen states: initial, loading, an error with a message, or stats carrying the
 * ordered row models.
 */
package com.zentaza.doctalk.app.doctor.dashboard

sealed class DashboardUiState{
    object InitialState: DashboardUiState()

    object Loading: DashboardUiState()
    class Error(val message: String): DashboardUiState()

    class ShowStats(val uiModels: List<BaseDashboardUiModel>): DashboardUiState()
}
