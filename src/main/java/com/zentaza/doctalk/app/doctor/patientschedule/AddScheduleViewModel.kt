/*
 * Turns the add-appointment screen's intents into screen states. Saving a new appointment,
 * scheduling a patient's next one and moving an existing one all pass through validateAndSave. It
 * checks the form, builds the appointment time in epoch milliseconds and, when asked, checks the
 * doctor's other appointments before calling the save or reschedule step it was handed. Each step
 * emits Result objects from the schedule repository, and the reducer maps each Result to one
 * AddScheduleUiState.
 */
package com.zentaza.doctalk.app.doctor.patientschedule

import com.zentaza.doctalk.common.analytics.ErrorLogger
import com.zentaza.doctalk.common.core.BaseViewModel
import com.zentaza.doctalk.common.core.Result
import com.zentaza.doctalk.common.extensions.toEpochMilli
import com.zentaza.doctalk.common.repos.schedules.DoubleBookingValidationAction
import com.zentaza.doctalk.common.repos.schedules.DoubleBookingValidationResult
import com.zentaza.doctalk.common.repos.schedules.RescheduleAppointmentAction
import com.zentaza.doctalk.common.repos.schedules.RescheduleAppointmentResult
import com.zentaza.doctalk.common.repos.schedules.SaveScheduleAction
import com.zentaza.doctalk.common.repos.schedules.SaveScheduleResult
import com.zentaza.doctalk.common.repos.schedules.ScheduleDataModel
import com.zentaza.doctalk.common.repos.schedules.ScheduleRepository
import io.michaelrocks.libphonenumber.android.NumberParseException
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.functions.BiFunction
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.LocalTime
import org.threeten.bp.temporal.ChronoUnit

class AddScheduleViewModel(
    private val scheduleRepo: ScheduleRepository,
    private val phoneNumberUtil: PhoneNumberUtil
) : BaseViewModel<AddScheduleUiIntent, AddScheduleUiState>() {

    override fun initialState(): AddScheduleUiState = AddScheduleUiState.InitialState

    /**
     * The previous state is ignored, so the screen always reflects the latest result alone.
     * AppointmentsNotFound needs no branch because validateAndSave never passes it on: it is
     * replaced by the save step's own results.
     */
    override fun reducer(): BiFunction<AddScheduleUiState, Result, AddScheduleUiState> =
        BiFunction { _, result ->
            when (result) {
                is SaveScheduleResult.InvalidInput -> AddScheduleUiState.InvalidInput(
                    result.invalidPatientName, result.invalidMobileNumber, result.invalidDate, result.invalidTime
                )
                is SaveScheduleResult.InFlight,
                is RescheduleAppointmentResult.InFlight,
                is DoubleBookingValidationResult.InFlight -> AddScheduleUiState.Loading
                is DoubleBookingValidationResult.AppointmentsFound -> AddScheduleUiState.DoubleAppointmentFound
                is DoubleBookingValidationResult.Error ->
                    AddScheduleUiState.Error("Unable to check your other appointments. Please try again.")
                is SaveScheduleResult.Success -> AddScheduleUiState.Success("Appointment scheduled")
                is SaveScheduleResult.Error ->
                    AddScheduleUiState.Error("Unable to schedule the appointment. Please try again.")
                is RescheduleAppointmentResult.Success -> AddScheduleUiState.RescheduleSuccess("Appointment rescheduled")
                is RescheduleAppointmentResult.Error ->
                    AddScheduleUiState.RescheduleError("Unable to reschedule the appointment. Please try again.")
                else -> {
                    // Any Result not listed above is logged as a crash before the exception is
                    // thrown, so it cannot pass silently.
                    val message = "Unknown result: $result"
                    ErrorLogger.client.logCrash(Throwable(message))
                    throw IllegalAccessException(message)
                }
            }
        }

    /**
     * The same intent stream feeds three transformers. Each keeps only its own intent type, so
     * every intent is handled by exactly one of them, and their results are interleaved as they
     * arrive.
     */
    override fun results(uiIntents: Observable<AddScheduleUiIntent>): Observable<Result> {
        return Observable.merge(
            uiIntents.compose(saveScheduleTransformer()),
            uiIntents.compose(scheduleNextAppointmentTransformer()),
            uiIntents.compose(rescheduleAppointmentTransformer())
        )
    }

    /**
     * flatMap lets a later save start while an earlier one is still in flight, and results of both
     * come through interleaved.
     */
    private fun saveScheduleTransformer() = ObservableTransformer<AddScheduleUiIntent, Result> { uiIntent ->
        uiIntent.ofType(AddScheduleUiIntent.SaveSchedule::class.java)
            .flatMap {
                // The lambda runs only after validation, and the double-booking check when
                // requested, has passed; it receives the appointment time in epoch milliseconds.
                validateAndSave(it.doctorUid, it.patientName, it.mobileNumber, it.checkInDate, it.checkInTime,
                    it.shouldCheckForDoubleAppointments) { appointmentScheduledAt ->
                    saveSchedule(ScheduleDataModel(appointmentScheduledAt = appointmentScheduledAt, doctorUid = it.doctorUid,
                        mobileNumber = it.mobileNumber, origin = ORIGIN, patientName = it.patientName,
                        patientUid = it.patientUid))
                }
            }
    }

    /**
     * Handled the same way as SaveSchedule, so it produces SaveScheduleResult states.
     */
    private fun scheduleNextAppointmentTransformer() = ObservableTransformer<AddScheduleUiIntent, Result> { uiIntent ->
        uiIntent.ofType(AddScheduleUiIntent.ScheduleNextAppointment::class.java)
            .flatMap {
                validateAndSave(it.doctorUid, it.patientName, it.mobileNumber, it.checkInDate, it.checkInTime,
                    it.shouldCheckForDoubleAppointments) { appointmentScheduledAt ->
                    saveSchedule(ScheduleDataModel(appointmentScheduledAt = appointmentScheduledAt, doctorUid = it.doctorUid,
                        mobileNumber = it.mobileNumber, origin = ORIGIN, patientName = it.patientName,
                        patientUid = it.patientUid))
                }
            }
    }

    /**
     * Only the date and time are checked: the appointment keeps its patient.
     */
    private fun rescheduleAppointmentTransformer() = ObservableTransformer<AddScheduleUiIntent, Result> { uiIntent ->
        uiIntent.ofType(AddScheduleUiIntent.RescheduleAppointment::class.java)
            .flatMap {
                // Passing null for name and number skips those two checks, so an InvalidInput here
                // can only flag the date or the time.
                validateAndSave(it.doctorUid, null, null, it.checkInDate, it.checkInTime,
                    it.shouldCheckForDoubleAppointments) { appointmentScheduledAt ->
                    scheduleRepo.rescheduleAppointment(RescheduleAppointmentAction(ScheduleDataModel(
                        id = it.scheduleId, appointmentScheduledAt = appointmentScheduledAt, doctorUid = it.doctorUid)))
                }
            }
    }

    private fun saveSchedule(scheduleDataModel: ScheduleDataModel): Observable<Result> =
        scheduleRepo.saveSchedule(SaveScheduleAction(scheduleDataModel)).cast(Result::class.java)

    /**
     * Name and mobile number are checked only when given (null skips them). With valid input, the
     * appointment time (to the minute, in the device's zone) is checked against the doctor's other
     * appointments first when asked; a free slot goes straight on to [save].
     */
    private fun validateAndSave(
        doctorUid: String,
        patientName: String?,
        mobileNumber: String?,
        date: LocalDate?,
        time: LocalTime?,
        shouldCheckForDoubleAppointments: Boolean,
        save: (Long) -> Observable<out Result>
    ): Observable<Result> {
        // All four flags are worked out before deciding, so one InvalidInput reports every bad
        // field at once. Example: a null name, a valid number, a date and a null time give only
        // invalidTime = true.
        val invalidInput = SaveScheduleResult.InvalidInput(
            invalidPatientName = patientName != null && patientName.isBlank(),
            invalidMobileNumber = mobileNumber != null && !isValidMobileNumber(mobileNumber),
            invalidDate = date == null,
            invalidTime = time == null
        )
        // Testing date and time against null directly, not through the flags, lets the compiler
        // treat them as non-null below.
        if (date == null || time == null || invalidInput.invalidPatientName || invalidInput.invalidMobileNumber) {
            return Observable.just(invalidInput)
        }
        // A pick at 10:30:45 and one at 10:30 give the same milliseconds, so both the clash check
        // and the saved time work on whole minutes.
        val appointmentScheduledAt = LocalDateTime.of(date, time.truncatedTo(ChronoUnit.MINUTES)).toEpochMilli()
        if (!shouldCheckForDoubleAppointments) {
            return save(appointmentScheduledAt).cast(Result::class.java)
        }
        // The lookup uses the same milliseconds that will later be saved.
        return scheduleRepo.doubleBookingValidate(DoubleBookingValidationAction(appointmentScheduledAt, doctorUid))
            .flatMap<Result> {
                // InFlight, AppointmentsFound and Error go on unchanged, so a clash ends in
                // DoubleAppointmentFound and nothing is saved.
                if (it is DoubleBookingValidationResult.AppointmentsNotFound) save(appointmentScheduledAt)
                else Observable.just(it)
            }
    }

    /**
     * The number must carry its country code ("+91...") and be a valid number for it.
     */
    private fun isValidMobileNumber(mobileNumber: String): Boolean = try {
        // isValidNumber also fails a number that parses but fits none of its country's number
        // patterns.
        phoneNumberUtil.isValidNumber(phoneNumberUtil.parse(mobileNumber, null))
    } catch (e: NumberParseException) {
        // Text that cannot be parsed at all, including a number without its leading plus, counts
        // as invalid instead of throwing.
        false
    }

    companion object {
        /** Who made the appointment. */
        private const val ORIGIN = "doctor"
    }
}
