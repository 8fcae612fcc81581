/*
 * Turns schedule-screen intents into repository calls and turns each result into a screen state.
 * The same intent stream feeds three transformers. Each one picks out its own intent type and
 * switches to the matching repository stream. Their results are merged and passed to the reducer,
 * which builds a new state from each result without looking at the previous one. Appointment data
 * models are converted to UI models with a formatted time before they reach the state.
 */
package com.zentaza.doctalk.app.doctor.patientschedule

import com.zentaza.doctalk.common.analytics.ErrorLogger
import com.zentaza.doctalk.common.core.BaseViewModel
import com.zentaza.doctalk.common.core.Result
import com.zentaza.doctalk.common.repos.schedules.CancelScheduleAction
import com.zentaza.doctalk.common.repos.schedules.CancelScheduleResult
import com.zentaza.doctalk.common.repos.schedules.GetAppointmentResult
import com.zentaza.doctalk.common.repos.schedules.GetAppointmentsAction
import com.zentaza.doctalk.common.repos.schedules.PerformCheckInAction
import com.zentaza.doctalk.common.repos.schedules.PerformCheckInResult
import com.zentaza.doctalk.common.repos.schedules.ScheduleDataModel
import com.zentaza.doctalk.common.repos.schedules.ScheduleRepository
import com.zentaza.doctalk.common.repos.schedules.ScheduleUiModel
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.functions.BiFunction
import org.threeten.bp.Instant
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter

class ScheduleViewModel(
    private val scheduleRepo: ScheduleRepository
) : BaseViewModel<ScheduleUiIntent, ScheduleUiState>() {

    override fun initialState(): ScheduleUiState = ScheduleUiState.InitialState

    /**
     * The previous state is discarded, so each state depends only on the latest result. An
     * unhandled result type is logged and then thrown, which terminates the stream with an error.
     */
    override fun reducer(): BiFunction<ScheduleUiState, Result, ScheduleUiState> =
        BiFunction { _, result ->
            when (result) {
                is GetAppointmentResult.InFlight -> ScheduleUiState.Loading
                is GetAppointmentResult.DateSelectedResult -> ScheduleUiState.DateChanged(result.selectedDate)
                is GetAppointmentResult.Error -> ScheduleUiState.Error(result.throwable)
                is GetAppointmentResult.NotFound -> ScheduleUiState.AppointmentsNotFound
                is GetAppointmentResult.Found ->
                    ScheduleUiState.ShowAppointments(result.schedules.map { it.toScheduleUiModel() })
                is CancelScheduleResult.Success -> ScheduleUiState.CancelCheckInSuccessFul
                is PerformCheckInResult.Success ->
                    ScheduleUiState.CheckedInSuccessful("Checked in ${result.scheduleUiModel.patientName}")
                else -> {
                    val message = "Unknown result: $result"
                    ErrorLogger.client.logCrash(Throwable(message))
                    throw IllegalAccessException(message)
                }
            }
        }

    /**
     * All three transformers subscribe to the same intent stream and filter for their own intent
     * type, and merge interleaves their results in the order they are emitted.
     */
    override fun results(uiIntents: Observable<ScheduleUiIntent>): Observable<Result> {
        return Observable.merge(
            uiIntents.compose(getAppointmentsTransformer()),
            uiIntents.compose(performCheckInResultTransformer()),
            uiIntents.compose(cancelCheckInResultTransformer())
        )
    }


    /**
     * Because this uses switchMap, a new check-in intent disposes of the previous check-in request
     * before its result arrives.
     */
    private fun performCheckInResultTransformer() = ObservableTransformer<ScheduleUiIntent, Result> { uiIntent ->
        uiIntent.ofType(ScheduleUiIntent.PerformCheckInUiIntent::class.java)
            .map { action -> PerformCheckInAction(action.scheduleUiModel) }
            .switchMap { scheduleRepo.performCheckIn(it) }
    }


    /**
     * A newer cancel intent likewise disposes of the previous cancel request through switchMap.
     */
    private fun cancelCheckInResultTransformer() = ObservableTransformer<ScheduleUiIntent, Result> { uiIntent ->
        uiIntent.ofType(ScheduleUiIntent.CancelCheckInIntent::class.java)
            .map { action -> CancelScheduleAction(action.scheduleUiModel) }
            .switchMap { scheduleRepo.cancelSchedule(it) }
    }

    private fun getAppointmentsTransformer() = ObservableTransformer<ScheduleUiIntent, Result> { uiIntent ->
        uiIntent
            .ofType(ScheduleUiIntent.GetAppointments::class.java)
            .map { GetAppointmentsAction(it.doctorUid, it.localDate) }
            .switchMap {
                // The selected date is emitted before anything the repository produces, so the
                // reducer yields DateChanged first. A new request cancels the stream of the
                // previous one.
                scheduleRepo
                    .getAppointments(it)
                    .startWith(GetAppointmentResult.DateSelectedResult(it.date))
            }

    }


    private fun ScheduleDataModel.toScheduleUiModel(): ScheduleUiModel {
        // Epoch milliseconds are read in the device's default time zone and formatted as 12-hour
        // clock time, for example 14:05 local becomes "02:05 PM", with the AM/PM text following
        // the default locale.
        val date = LocalDateTime.ofInstant(
                Instant.ofEpochMilli(this.appointmentScheduledAt),
                ZoneId.systemDefault()
            )
            .format(DateTimeFormatter.ofPattern("hh:mm a"))

        // Arguments are positional, so their order must match the constructor, and the fifth slot
        // is passed as null.
        return ScheduleUiModel(
            this.appointmentScheduledAt,
            this.id,
            this.patientUid,
            this.patientName,
            null,
            this.mobileNumber,
            date,
            this.checkedInAt
        )
    }

}
