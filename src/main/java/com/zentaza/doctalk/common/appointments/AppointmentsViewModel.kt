/*
 * Turns GetAppointments intents into appointment screen states. Each intent becomes a
 * GetSchedulesForPatientAction sent to the schedule repository. A Found result is converted into
 * display models wrapped in TransformedAppointments, and every other result passes through
 * unchanged. The reducer then maps each result straight to a UI state without looking at the
 * previous state.
 */
package com.zentaza.doctalk.common.appointments

import com.zentaza.doctalk.common.analytics.ErrorLogger
import com.zentaza.doctalk.common.core.BaseViewModel
import com.zentaza.doctalk.common.core.Result
import com.zentaza.doctalk.common.repos.schedules.GetSchedulesForPatientAction
import com.zentaza.doctalk.common.repos.schedules.GetSchedulesForPatientResult
import com.zentaza.doctalk.common.repos.schedules.ScheduleDataModel
import com.zentaza.doctalk.common.repos.schedules.ScheduleRepository
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.functions.BiFunction
import org.threeten.bp.Duration
import org.threeten.bp.Instant
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter

class AppointmentsViewModel(
        private val scheduleRepo: ScheduleRepository
) : BaseViewModel<AppointmentsUiIntent, AppointmentsUiState>() {

    override fun results(uiIntents: Observable<AppointmentsUiIntent>): Observable<Result> {
        return uiIntents
                .compose(getAppointmentsResultTransformer())
    }

    override fun initialState(): AppointmentsUiState {
        return AppointmentsUiState.InitialState
    }

    override fun reducer(): BiFunction<AppointmentsUiState, Result, AppointmentsUiState> {
        // Any result type not listed below is logged as a crash and then thrown, so new result
        // types must be added here.
        return BiFunction { _, result ->
            when (result) {
                is GetSchedulesForPatientResult.InFlight -> {
                    AppointmentsUiState.Loading
                }

                is GetSchedulesForPatientResult.NotFound -> {
                    AppointmentsUiState.Empty
                }

                is GetSchedulesForPatientResult.Error -> {
                    AppointmentsUiState.Error(result.exception.message)
                }

                is TransformedAppointments -> {
                    AppointmentsUiState.ShowAppointments(result.uiModels)
                }

                else -> {
                    val error = "Unknown result: $result"
                    ErrorLogger.client.logCrash(Throwable(error))
                    throw IllegalAccessException(error)
                }
            }
        }
    }

    private fun getAppointmentsResultTransformer(): ObservableTransformer<AppointmentsUiIntent, Result> {

        return ObservableTransformer { uiIntent ->

            uiIntent.ofType(AppointmentsUiIntent.GetAppointments::class.java)
                    .map {
                        GetSchedulesForPatientAction(it.doctorUid, it.patientUid)
                    }
                    .flatMap {
                        scheduleRepo.getSchedulesForPatient(it)
                    }
                    .map {
                        if (it is GetSchedulesForPatientResult.Found) {
                            toTransformedAppointments(it.models)
                        } else {
                            it
                        }
                    }
        }
    }

    /**
     * Models are converted in order. An empty list still yields TransformedAppointments, which the
     * reducer shows as ShowAppointments, not Empty.
     */
    internal fun toTransformedAppointments(models: List<ScheduleDataModel>): TransformedAppointments {

        val uiModels = models.map {

            toAppointmentUiModel(it)
        }

        return TransformedAppointments(uiModels)
    }

    private fun toAppointmentUiModel(model: ScheduleDataModel): AppointmentUiModel {

        val dateFormatter = DateTimeFormatter.ofPattern("MMM dd, yyyy")
        // The appointment time is read as epoch milliseconds. All labels use the device's default
        // time zone.
        val apptTime = Instant.ofEpochMilli(model.appointmentScheduledAt)
        val apptLocalDateTime = LocalDateTime.ofInstant(apptTime, ZoneId.systemDefault())
        val presentTime = Instant.now()
        val timeLabel: String
        // The appointment counts as upcoming only when it is strictly after now. An appointment at
        // this exact instant falls into the past branch.
        val isUpcoming  = if (apptTime.isAfter(presentTime)) {

            val presentLocalDateTime = LocalDateTime.ofInstant(presentTime, ZoneId.systemDefault())
            // Duration.toDays truncates to whole 24-hour periods. For example, 47 hours ahead
            // gives 1, shown as "in 1 days". Anything under 24 hours gives 0.
            val noOfdays = Duration.between(presentLocalDateTime, apptLocalDateTime).toDays()
            // Upcoming appointments less than a day away get no time label
            timeLabel = if (noOfdays.toInt() == 0) "" else "in $noOfdays days"
            true
        }
        else {
            // Past appointments show the clock time in 12-hour form with an AM/PM marker instead
            // of a day count.
            val timeFormatter = DateTimeFormatter.ofPattern("hh:mm a")
            timeLabel = apptLocalDateTime.toLocalTime().format(timeFormatter)
            false
        }

        // The date label uses a short month name, a two-digit day and the year, so for an
        // appointment in March it begins with "Mar".
        val dateLabel = apptTime.atZone(ZoneId.systemDefault()).format(dateFormatter)
        val isCancelled = model.isCancelled

        return AppointmentUiModel(
                dateLabel, timeLabel, isUpcoming, isCancelled
        )
    }
}
