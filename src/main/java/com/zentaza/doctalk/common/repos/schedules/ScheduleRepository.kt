/*
 * Adds nothing to any call, so the results, their order and their error handling are whatever the
 * injected ScheduleDao produces.
 */
package com.zentaza.doctalk.common.repos.schedules

import io.reactivex.Observable

/**
 * Pure pass-through; the backing store is chosen by which ScheduleDao is injected.
 */
class ScheduleRepository(private val scheduleDao: ScheduleDao) {

    /**
     * With ScheduleFsDao behind it, this emits InFlight, then Success or Error.
     */
    fun saveSchedule(saveScheduleAction: SaveScheduleAction): Observable<SaveScheduleResult> =
            scheduleDao.saveSchedule(saveScheduleAction)

    fun rescheduleAppointment(action: RescheduleAppointmentAction): Observable<RescheduleAppointmentResult> =
            scheduleDao.rescheduleAppointment(action)

    fun doubleBookingValidate(doubleBookingValidationAction: DoubleBookingValidationAction): Observable<DoubleBookingValidationResult> =
            scheduleDao.doubleBookingValidate(doubleBookingValidationAction)

    /**
     * With ScheduleFsDao, this and performCheckIn emit only Success or Error, with no InFlight
     * first.
     */
    fun cancelSchedule(cancelScheduleAction: CancelScheduleAction): Observable<CancelScheduleResult> =
            scheduleDao.cancelSchedule(cancelScheduleAction)

    /**
     * With ScheduleFsDao this stream stays live and emits again whenever the day's appointments
     * change.
     */
    fun getAppointments(action: GetAppointmentsAction): Observable<GetAppointmentResult> =
            scheduleDao.getAppointments(action)

    fun getSchedulesForPatient(action: GetSchedulesForPatientAction): Observable<GetSchedulesForPatientResult> =
            scheduleDao.getSchedulesForPatient(action)

    fun performCheckIn(performCheckInAction: PerformCheckInAction): Observable<PerformCheckInResult> =
            scheduleDao.performCheckIn(performCheckInAction)
}
