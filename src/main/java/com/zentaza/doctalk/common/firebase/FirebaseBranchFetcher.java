/*
 * Builds Rx streams over Firebase data for doctor and patient screens. Most methods point a
 * Realtime Database reference at branch/uid and return DatabaseAPI's value-event observable.
 * fetchFiles and the dashboard merge two such streams, so subscribers get snapshots from both
 * paths interleaved. fetchDoctorAppointments instead queries Firestore for today's uncancelled
 * appointments and converts the listener stream to an rx Observable.
 */
package com.zentaza.doctalk.common.firebase;

import com.zentaza.doctalk.common.extensions.rx.RxFirestore;
import com.zentaza.doctalk.common.extensions.rx.RxMigrations;
import com.zentaza.doctalk.common.rx.DatabaseAPI;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;

import rx.Observable;

public class FirebaseBranchFetcher {

    /**
     * A fixed-offset zone that only sets the dashboard year. Near New Year it can differ from the
     * device's year: at 20:00 UTC on the last day of a year, GMT+05:30 already reads 01:30 on the
     * first day of the next.
     */
    private static final String LOCAL_ZONE_ID = "GMT+05:30";

    /**
     * Reads the subtree at simpleName/uid. fetchInAppMessages, fetchDoctorChats and
     * fetchDoctorSubscribers have the same shape and differ only in the branch name the caller
     * passes.
     */
    public static Observable<DataSnapshot> fetchPatientChats(String simpleName, String uid) {
        Query query = FirebaseDatabase.getInstance().getReference()
                .child(simpleName)
                .child(uid);

        return DatabaseAPI.INSTANCE.observeValueEvent(query);
    }


    public static Observable<DataSnapshot> fetchInAppMessages(String simpleName, String uid) {
        Query query = FirebaseDatabase.getInstance().getReference()
                .child(simpleName)
                .child(uid);

        return DatabaseAPI.INSTANCE.observeValueEvent(query);
    }

    /**
     * Both snapshots have uid as their key, so only the reference path tells a report snapshot
     * from a prescription one. Emissions come in whatever order the two listeners fire.
     */
    public static Observable<DataSnapshot> fetchFiles(String uid) {
        final Observable<DataSnapshot> reports = DatabaseAPI.INSTANCE.observeValueEvent(
                FirebaseDatabase.getInstance()
                        .getReference()
                        .child(FirebaseBranch.PATIENT_REPORTS.getSimpleName())
                        .child(uid));
        final Observable<DataSnapshot> prescriptions = DatabaseAPI.INSTANCE.observeValueEvent(
                FirebaseDatabase.getInstance()
                        .getReference()
                        .child(FirebaseBranch.PATIENT_PRESCRIPTIONS.getSimpleName())
                        .child(uid));
        return Observable.merge(reports, prescriptions);
    }

    /**
     * The child key joins the two uids with a pipe, so doctor d1 and patient p9 read
     * simpleName/d1|p9. The order matters, because p9|d1 is a different node.
     */
    public static Observable<DataSnapshot> fetchMessages(String simpleName, String doctorUid, String patientUid) {
        Query query = FirebaseDatabase.getInstance().getReference()
                .child(simpleName)
                .child(doctorUid + "|" + patientUid);

        return DatabaseAPI.INSTANCE.observeValueEvent(query);
    }

    public static Observable<DataSnapshot> fetchDoctorChats(String simpleName, String uid) {
        Query query = FirebaseDatabase.getInstance().getReference()
                .child(simpleName)
                .child(uid);

        return DatabaseAPI.INSTANCE.observeValueEvent(query);
    }

    public static Observable<DataSnapshot> fetchDoctorSubscribers(String simpleName, String uid) {
        Query query = FirebaseDatabase.getInstance().getReference()
                .child(simpleName)
                .child(uid);

        return DatabaseAPI.INSTANCE.observeValueEvent(query);
    }


    public static Observable<DataSnapshot> fetchDoctorDashboard(String uid) {
        // The year comes from the fixed GMT+05:30 offset, not the device zone.
        LocalDateTime date = LocalDateTime.now(ZoneId.of(LOCAL_ZONE_ID));
        int year = date.getYear();

        return FirebaseBranchFetcher.getDashboardData(uid, year);
    }

    public static Observable<QuerySnapshot> fetchDoctorAppointments(String simpleName, String uid) {
        // The range filter covers midnight today up to, but not including, midnight tomorrow in
        // the device zone, as epoch millis. On a day without a clock change, the upper bound is
        // exactly 86,400,000 ms above the lower. Firestore requires the first orderBy to be on the
        // range-filtered field when the two are combined. The bounds are fixed when the query is
        // built.
        com.google.firebase.firestore.Query query = FirebaseFirestore.getInstance().collection(simpleName)
                .orderBy("appointmentScheduledAt", com.google.firebase.firestore.Query.Direction.ASCENDING)
                .whereEqualTo("doctorUid", uid)
                .whereEqualTo("isCancelled", false)
                .whereGreaterThanOrEqualTo("appointmentScheduledAt", LocalDate.now()
                        .atStartOfDay()
                        .atZone(ZoneId.systemDefault())
                        .toInstant()
                        .toEpochMilli())
                .whereLessThan("appointmentScheduledAt", LocalDate.now()
                        .atStartOfDay()
                        .plusDays(1)
                        .atZone(ZoneId.systemDefault())
                        .toInstant()
                        .toEpochMilli());
        // Wraps the Firestore snapshot listener stream as an rx Observable so it matches the
        // return type of the other fetchers.
        return RxMigrations.toV1Observable(RxFirestore.snapshotListener(query));
    }

    /**
     * Merges DOCTOR_DASHBOARD/stats/uid/year with DOCTOR_DASHBOARD/details/uid. The two streams
     * emit independently, and a subscriber can tell them apart by key: the stats snapshot's key is
     * the year as text, and the details snapshot's key is the uid.
     */
    private static Observable<DataSnapshot> getDashboardData(String uid, int year) {
        return Observable.merge(
                DatabaseAPI.INSTANCE.observeValueEvent(FirebaseDatabase.getInstance()
                        .getReference()
                        .child(FirebaseBranch.DOCTOR_DASHBOARD.getSimpleName())
                        .child("stats")
                        .child(uid)
                        .child(String.valueOf(year))),
                DatabaseAPI.INSTANCE.observeValueEvent(FirebaseDatabase.getInstance()
                        .getReference()
                        .child(FirebaseBranch.DOCTOR_DASHBOARD.getSimpleName())
                        .child("details")
                        .child(uid))
        );
    }
}
