/*
 * Stores appointments as Firestore documents and answers the scheduling screens from them. Writes
 * either add a new document or change a few fields of one found by its id, stamping updatedAt with
 * the server's time. Cancelling only sets isCancelled, so the day list and the clash check, which
 * filter on it, skip the appointment while the patient's history still shows it. Queries go
 * through fetch or snapshotListener, and mapQueryToGetResult is given the found, in-flight,
 * not-found and error results to emit.
 */
package com.zentaza.doctalk.common.repos.schedules

import com.zentaza.doctalk.common.extensions.rx.fetch
import com.zentaza.doctalk.common.extensions.rx.logIfError
import com.zentaza.doctalk.common.extensions.rx.mapQueryToGetResult
import com.zentaza.doctalk.common.extensions.rx.saveDocument
import com.zentaza.doctalk.common.extensions.rx.snapshotListener
import com.zentaza.doctalk.common.extensions.rx.updateDocument
import com.zentaza.doctalk.common.firebase.FirestoreCollection
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot
import io.reactivex.Observable
import org.threeten.bp.ZoneId

/**
 * Firestore-backed ScheduleDao on the appointments collection. Failures are logged and turned into
 * an Error result rather than reaching subscribers as an Rx error.
 */
class ScheduleFsDao(private val firestore: FirebaseFirestore) : ScheduleDao {

    /**
     * A getter, so every use builds a fresh reference to the collection.
     */
    private val appointments get() = firestore.collection(FirestoreCollection.APPOINTMENTS.simpleName)

    override fun saveSchedule(saveScheduleAction: SaveScheduleAction): Observable<SaveScheduleResult> {
        return appointments
                .saveDocument(saveScheduleAction.scheduleDataModel)
                .andThen(Observable.just(SaveScheduleResult.Success as SaveScheduleResult))
                .startWith(SaveScheduleResult.InFlight)
                .logIfError()
                .onErrorReturn { SaveScheduleResult.Error(it) }
    }

    override fun rescheduleAppointment(action: RescheduleAppointmentAction): Observable<RescheduleAppointmentResult> {
        // Only the time and updatedAt change; the rest of the document keeps its values.
        return appointments.document(action.scheduleDataModel.id)
                .updateDocument(mapOf(
                        "appointmentScheduledAt" to action.scheduleDataModel.appointmentScheduledAt,
                        "updatedAt" to FieldValue.serverTimestamp()))
                .andThen(Observable.just(RescheduleAppointmentResult.Success as RescheduleAppointmentResult))
                .startWith(RescheduleAppointmentResult.InFlight)
                .logIfError()
                .onErrorReturn { RescheduleAppointmentResult.Error(it) }
    }

    /**
     * Another appointment of the same doctor at the same moment, not cancelled, counts as a double
     * booking.
     */
    override fun doubleBookingValidate(doubleBookingValidationAction: DoubleBookingValidationAction): Observable<DoubleBookingValidationResult> {
        // Matches equal times only: a booking at 10:00 does not clash with one at 10:15 for the
        // same doctor, even if the first runs longer.
        return appointments
                .whereEqualTo("doctorUid", doubleBookingValidationAction.doctorUid)
                .whereEqualTo("appointmentScheduledAt", doubleBookingValidationAction.appointmentScheduledAt)
                .whereEqualTo("isCancelled", false)
                .fetch()
                .mapQueryToGetResult<QuerySnapshot, DoubleBookingValidationResult>({ DoubleBookingValidationResult.AppointmentsFound },
                        DoubleBookingValidationResult.InFlight, DoubleBookingValidationResult.AppointmentsNotFound,
                        { DoubleBookingValidationResult.Error(it) })
    }

    override fun cancelSchedule(cancelScheduleAction: CancelScheduleAction): Observable<CancelScheduleResult> {
        // Emits only Success or Error, with no InFlight value first.
        return appointments.document(cancelScheduleAction.scheduleUiModel.id)
                .updateDocument(mapOf("isCancelled" to true, "updatedAt" to FieldValue.serverTimestamp()))
                .andThen(Observable.just(CancelScheduleResult.Success as CancelScheduleResult))
                .logIfError()
                .onErrorReturn { CancelScheduleResult.Error(it) }
    }

    /**
     * The doctor's appointments that are not cancelled, from the start of the day up to the start of
     * the next one in the device's zone, earliest first; the same query as the appointments refresh
     * job, so both share Firestore's cache.
     */
    override fun getAppointments(action: GetAppointmentsAction): Observable<GetAppointmentResult> {
        // Start of the date in the device's zone; plusDays(1) on this zoned time keeps local
        // midnight, so a day of 23 or 25 hours around a clock change is still covered whole.
        val dayStart = action.date.atStartOfDay(ZoneId.systemDefault())
        // Firestore needs the first ordering on the field with the range filters, so both use
        // appointmentScheduledAt. The bounds are epoch milliseconds, so only documents storing
        // that field as a number match, and each match is mapped with its id copied in so later
        // updates can address it.
        return appointments
                .orderBy("appointmentScheduledAt", Query.Direction.ASCENDING)
                .whereEqualTo("doctorUid", action.doctorUid)
                .whereEqualTo("isCancelled", false)
                .whereGreaterThanOrEqualTo("appointmentScheduledAt", dayStart.toInstant().toEpochMilli())
                .whereLessThan("appointmentScheduledAt", dayStart.plusDays(1).toInstant().toEpochMilli())
                .snapshotListener()
                .mapQueryToGetResult<QuerySnapshot, GetAppointmentResult>(
                        { GetAppointmentResult.Found(it.documents.map { document -> document.toScheduleDataModel() }) },
                        GetAppointmentResult.InFlight, GetAppointmentResult.NotFound, { GetAppointmentResult.Error(it) })
    }

    /**
     * Every appointment of the patient with the doctor, cancelled ones included, latest first.
     */
    override fun getSchedulesForPatient(action: GetSchedulesForPatientAction): Observable<GetSchedulesForPatientResult> {
        return appointments
                .whereEqualTo("doctorUid", action.doctorUid)
                .whereEqualTo("patientUid", action.patientUid)
                .orderBy("appointmentScheduledAt", Query.Direction.DESCENDING)
                .snapshotListener()
                .mapQueryToGetResult<QuerySnapshot, GetSchedulesForPatientResult>(
                        { GetSchedulesForPatientResult.Found(it.documents.map { document -> document.toScheduleDataModel() }) },
                        GetSchedulesForPatientResult.InFlight, GetSchedulesForPatientResult.NotFound, { GetSchedulesForPatientResult.Error(it) })
    }

    /**
     * Stamps the check-in time (epoch millis) on the appointment; the screen treats a null or 0
     * checkedInAt as not checked in.
     */
    override fun performCheckIn(performCheckInAction: PerformCheckInAction): Observable<PerformCheckInResult> {
        // checkedInAt comes from the device clock while updatedAt takes the server's time, so the
        // two may differ; Success carries the model that was passed in, without the new
        // checkedInAt.
        return appointments.document(performCheckInAction.scheduleUiModel.id)
                .updateDocument(mapOf(
                        "checkedInAt" to System.currentTimeMillis(),
                        "updatedAt" to FieldValue.serverTimestamp()))
                .andThen(Observable.just(PerformCheckInResult.Success(performCheckInAction.scheduleUiModel) as PerformCheckInResult))
                .logIfError()
                .onErrorReturn { PerformCheckInResult.Error(it) }
    }

    /**
     * The document id is not among the stored fields, so it is copied onto the model after mapping.
     */
    private fun DocumentSnapshot.toScheduleDataModel(): ScheduleDataModel =
            toObject(ScheduleDataModel::class.java)!!.apply { id = this@toScheduleDataModel.id }
}
