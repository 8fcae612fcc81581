/*
 * Reads and writes a patient's reports and prescriptions in the Firebase Realtime Database and
 * exposes them as RxJava 1 streams. fetchFiles joins the live report and prescription lists with a
 * search text stream into one filtered, sorted list of File wrappers, rebuilt whenever any of the
 * three emits. editFile and deleteFile pick the report or prescription branch from the file's
 * type. deleteFile also flags linked chat messages and copies the file to a deleted branch before
 * removing it. getReport and getPrescription follow a single item and skip emissions while it is
 * absent.
 */
package com.zentaza.doctalk.common.models

import com.zentaza.doctalk.common.firebase.FirebaseBranch
import com.zentaza.doctalk.common.rx.DatabaseAPI
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ServerValue
import rx.Completable
import rx.Observable

object FilesModel {

    /**
     * combineLatest emits nothing until reports, prescriptions and the query have each emitted at
     * least once, so the query stream needs an initial value; an empty query lets every file
     * through.
     */
    fun fetchFiles(patientUid: String, searchQuery: Observable<CharSequence>): Observable<List<File>> {
        return Observable.combineLatest(
                fetchReports(patientUid),
                fetchPrescriptions(patientUid),
                searchQuery
        ) { reports: List<Report>, prescriptions: List<Prescription>, query: CharSequence ->
            val files = arrayListOf<File>()

            // Matching is a case-insensitive substring test, so the query "RAY" matches a report
            // named "X-ray". A report with a null name appears only when the query is empty.
            reports.filter { it.name?.toLowerCase()?.contains(query.toString().toLowerCase()) == true || query.isEmpty() }
                    .forEach { files.add(File(it)) }
            // Prescriptions without a name are matched by their description instead
            prescriptions.filter { it.name?.toLowerCase()?.contains(query.toString().toLowerCase()) == true
                                    || (it.name.isNullOrEmpty() && it.description?.toLowerCase()?.contains(query.toString().toLowerCase()) == true)
                                    || query.isEmpty() }
                    .forEach { files.add(File(it)) }

            // sort() needs File to be Comparable, and File's own ordering decides how reports and
            // prescriptions interleave in the result.
            files.sort()

            files
        }
    }

    /**
     * Writes the whole File over the node at branch/patientUid/key and emits a single true once
     * that write completes.
     */
    fun editFile(patientUid: String, file: File): Observable<Boolean> {

        // Any type other than File.REPORT is written to the prescriptions branch.
        val fileBranch = if (file.type == File.REPORT) "patientReports"
        else "patientPrescriptions"

        return DatabaseAPI.setValueLocal(FirebaseDatabase.getInstance().reference.child(fileBranch).child(patientUid).child(file.key), file)
                .andThen(Observable.just(true))
    }

    fun deleteFile(patientUid: String, file: File): Completable {

        val fileBranch = if (file.type == File.REPORT) "patientReports"
        else "patientPrescriptions"


        // Order matters: messages are flagged and a copy is written to the deleted branch before
        // the original is removed, and deletedAt is added last because setValue replaces the whole
        // node. With no subscriptions no message is flagged, but the copy is still written.
        return FirebaseDatabase.getInstance().reference.child(FirebaseBranch.PATIENT_SUBSCRIPTIONS.simpleName).child(patientUid)
                .let { reference ->
                    DatabaseAPI.observeSingleValue(reference)
                            .map { snapshot ->
                                if (snapshot.exists()) {
                                    // Entries that cannot be read as a PatientSubscription are
                                    // dropped. Each kept entry gets its node key, which names the
                                    // message thread below.
                                    snapshot.children.mapNotNull { child ->
                                        child.getValue(PatientSubscription::class.java)?.also {
                                            it.key = child.key
                                        }
                                    }
                                } else {
                                    emptyList()
                                }
                            }
                }
                .filter { it.isNotEmpty() }
                .map {
                    it.map {
                        // The thread id is the subscription key, a pipe, then patientUid, so key
                        // "abc" and patient "p1" give "abc|p1". The query keeps only messages
                        // whose fileUid equals this file's key.
                        FirebaseDatabase.getInstance().reference.child(FirebaseBranch.MESSAGES.simpleName).child(it.key + "|" + patientUid)
                                .orderByChild("fileUid").equalTo(file.key)
                                .let { reference: Query ->
                                    DatabaseAPI.observeSingleValue(reference)
                                }
                    }
                }
                .flatMap {
                    // zip waits for one snapshot from every thread query. It then collects one
                    // isFileDeleted update for each matching message across all threads.
                    Observable.zip(it) { snapshots ->
                        snapshots.map { it as DataSnapshot }
                                .filter { it.exists() }
                                .flatMap { it.children }
                                .map { it.ref }
                                .map { reference ->
                                    DatabaseAPI.updateChildrenLocal(reference, mapOf("isFileDeleted" to true))
                                }
                    }
                }
                .defaultIfEmpty(emptyList())
                .flatMapCompletable {
                    // The backup copy runs alongside the message updates. If any merged write
                    // fails, the Completable errors and the removal chained after it does not run.
                    it.toMutableList().also {
                        it.add(DatabaseAPI.setValueLocal(FirebaseDatabase.getInstance().reference.child(FirebaseBranch.DELETED_PATIENT_REPORTS.simpleName).child(patientUid).child(file.key), file))
                    }.let { Completable.merge(it) }
                }.toCompletable()
                .andThen(DatabaseAPI.removeValueLocal(FirebaseDatabase.getInstance().reference.child(fileBranch).child(patientUid).child(file.key)))
                .andThen(DatabaseAPI.updateChildrenLocal(FirebaseDatabase.getInstance().reference.child(FirebaseBranch.DELETED_PATIENT_REPORTS.simpleName).child(patientUid).child(file.key),
                        mapOf("deletedAt" to ServerValue.TIMESTAMP)))
    }

    /**
     * filter drops snapshots of a missing node, so the stream stays silent instead of emitting
     * null. The Report returned here has no key set, unlike those from fetchReports.
     */
    fun getReport(patientUid: String, reportUid: String): Observable<Report> {
        return DatabaseAPI.observeValueEvent(FirebaseDatabase.getInstance().reference.child(FirebaseBranch.PATIENT_REPORTS.simpleName)
                .child(patientUid).child(reportUid))
                .filter { it.exists() }
                .map { it.getValue(Report::class.java) as Report }
    }

    /**
     * Behaves like getReport but reads from the prescriptions branch, and likewise leaves the key
     * unset.
     */
    fun getPrescription(patientUid: String, prescriptionUid: String): Observable<Prescription> {
        return DatabaseAPI.observeValueEvent(FirebaseDatabase.getInstance().reference.child(FirebaseBranch.PATIENT_PRESCRIPTIONS.simpleName)
                .child(patientUid).child(prescriptionUid))
                .filter { it.exists() }
                .map { it.getValue(Prescription::class.java) as Prescription }
    }

    /**
     * Rebuilds the full list on every value event under the patient's branch. The !! assumes every
     * child can be read as a Report.
     */
    private fun fetchReports(patientUid: String): Observable<List<Report>> {
        return DatabaseAPI.observeValueEvent(FirebaseDatabase.getInstance().reference.child(FirebaseBranch.PATIENT_REPORTS.simpleName)
                .child(patientUid))
                .flatMap { snapshot ->
                    arrayListOf<Report>().also { array ->
                        snapshot.children.forEach { child ->
                            child.getValue(Report::class.java)!!.also {
                                // The key comes from the snapshot because it is not part of the
                                // stored value, and editFile and deleteFile address nodes by it.
                                it.key = child.key
                                array.add(it)
                            }
                        }
                    }.run { Observable.just(this) }
                }
    }

    /**
     * Same shape as fetchReports, but reads from the prescriptions branch and tags each
     * Prescription with its node key.
     */
    private fun fetchPrescriptions(patientUid: String): Observable<List<Prescription>> {
        return DatabaseAPI.observeValueEvent(FirebaseDatabase.getInstance().reference.child(FirebaseBranch.PATIENT_PRESCRIPTIONS.simpleName)
                .child(patientUid))
                .flatMap { snapshot ->
                    arrayListOf<Prescription>().also { array ->
                        snapshot.children.forEach { child ->
                            child.getValue(Prescription::class.java)!!.also {
                                it.key = child.key
                                array.add(it)
                            }
                        }
                    }.run { Observable.just(this) }
                }
    }
}
