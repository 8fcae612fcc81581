/*
 * Schedule operations: each method takes an action object and returns an RxJava Observable of its
 * matching result type, so an implementation can emit more than one value over time.
 */
package com.zentaza.doctalk.common.repos.schedules

import io.reactivex.Observable

interface ScheduleDao {
    /**
     * SaveScheduleResult defines InFlight, Success, Error and InvalidInput values for this stream.
     */
    fun saveSchedule(saveScheduleAction: SaveScheduleAction): Observable<SaveScheduleResult>

    fun rescheduleAppointment(action: RescheduleAppointmentAction): Observable<RescheduleAppointmentResult>

    fun doubleBookingValidate(doubleBookingValidationAction: DoubleBookingValidationAction): Observable<DoubleBookingValidationResult>

    fun cancelSchedule(cancelScheduleAction: CancelScheduleAction): Observable<CancelScheduleResult>

    fun getAppointments(action: GetAppointmentsAction): Observable<GetAppointmentResult>

    fun getSchedulesForPatient(action: GetSchedulesForPatientAction): Observable<GetSchedulesForPatientResult>

    fun performCheckIn(performCheckInAction: PerformCheckInAction): Observable<PerformCheckInResult>

}
