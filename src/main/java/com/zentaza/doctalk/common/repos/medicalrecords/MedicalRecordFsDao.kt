/*
 * Reads medical records from Firestore and turns each read into a stream of result states:
 * InFlight first, then Found, NotFound or Error. listenToMedicalRecords maps every query snapshot
 * that the snapshotListener extension emits, while getMedicalRecord maps the document that the
 * fetch extension emits. Both copy the Firestore document id into the model's id field. Both turn
 * an upstream error into an Error value after logIfError, so the stream completes with that value
 * instead of failing.
 */
package com.zentaza.doctalk.common.repos.medicalrecords

import com.zentaza.doctalk.common.extensions.rx.logIfError
import com.zentaza.doctalk.common.extensions.rx.fetch
import com.zentaza.doctalk.common.extensions.rx.snapshotListener
import com.zentaza.doctalk.common.firebase.FirestoreCollection
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot
import io.reactivex.Observable

class MedicalRecordFsDao(
        private val firestoreRef: FirebaseFirestore
) : MedicalRecordDao {

    override fun listenToMedicalRecords(action: GetMedicalRecordsAction): Observable<GetMedicalRecordsResult> {
        // The two equality filters plus ordering on a different field return the newest records
        // first, and Firestore needs a composite index for this combination.
        val query = firestoreRef
                .collection(FirestoreCollection.MEDICAL_RECORDS.simpleName)
                .whereEqualTo("doctorUid", action.doctorUid)
                .whereEqualTo("patientUid", action.patientUid)
                .orderBy("createdAt", Query.Direction.DESCENDING)
        return query
                .snapshotListener()
                .map { querySnapshot ->
                    when {
                        // An empty snapshot yields NotFound, never Found with an empty list.
                        querySnapshot.isEmpty -> GetMedicalRecordsResult.NotFound
                        else -> {
                            val medicalRecords = querySnapshot.collect {
                                // toObject does not fill id from the document key, so the id is
                                // assigned afterwards on the mapped model.
                                it.toObject(MedicalRecordShallowDataModel::class.java).apply {
                                    id = it.id
                                }
                            }
                            GetMedicalRecordsResult.Found(medicalRecords = medicalRecords)
                        }
                    }
                }
                .startWith(GetMedicalRecordsResult.InFlight)
                .logIfError()
                .onErrorReturn {
                    GetMedicalRecordsResult.Error(exception = it)
                }
    }

    override fun getMedicalRecord(action: GetMedicalRecordAction): Observable<GetMedicalRecordResult> {
        val reference = firestoreRef
                .collection(FirestoreCollection.MEDICAL_RECORDS.simpleName)
                .document(action.medicalRecordUid)
        return reference
                .fetch()
                .map {
                    when {
                        // A missing document maps to NotFound; only existing snapshots are
                        // converted.
                        it.exists() -> GetMedicalRecordResult.Found(it.toObject(MedicalRecordShallowDataModel::class.java).apply {
                            id = it.id
                        })
                        else -> GetMedicalRecordResult.NotFound
                    }
                }
                .startWith(GetMedicalRecordResult.InFlight)
                .logIfError()
                .onErrorReturn { GetMedicalRecordResult.Error(exception = it) }
    }

    /**
     * Maps the documents in snapshot order, so the descending createdAt order is kept.
     */
    private fun <T> QuerySnapshot.collect(lambda: (DocumentSnapshot) -> T): List<T> {
        return documents
                .asSequence()
                .map(lambda)
                .toList()
    }

}
