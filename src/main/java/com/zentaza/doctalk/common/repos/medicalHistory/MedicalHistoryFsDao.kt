/*
 * Reads and writes one pregnancy record per doctor and patient pair in Firestore, each call
 * building the document reference from the two uids. Both reads count a record as present only
 * when it exists with isPregnant true, so a saved record with isPregnant false looks the same as
 * none. Every result passes through logIfError before onErrorReturn, so a failure is logged and
 * then handed on as an Error value.
 */
package com.zentaza.doctalk.common.repos.medicalHistory

import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.zentaza.doctalk.common.extensions.rx.fetch
import com.zentaza.doctalk.common.extensions.rx.logIfError
import com.zentaza.doctalk.common.extensions.rx.snapshotListener
import com.zentaza.doctalk.common.extensions.toDate
import com.zentaza.doctalk.common.extensions.toLocalDate
import com.zentaza.doctalk.common.firebase.FirestoreCollection
import io.reactivex.Completable
import io.reactivex.Observable

/**
 * Firestore MedicalHistoryDao: one document per doctor and patient, medicalHistory/{doctorUid}|{patientUid},
 * holding doctorUid, patientUid, isPregnant and the lmp and edd dates. Each stream emits InFlight
 * first, and failures become an Error value instead of an onError signal.
 */
class MedicalHistoryFsDao(private val firestore: FirebaseFirestore) : MedicalHistoryDao {

    /**
     * For doctor d1 and patient p1 the id is "d1|p1".
     */
    private fun document(doctorUid: String, patientUid: String) =
            firestore.collection(FirestoreCollection.MEDICAL_HISTORY.simpleName).document("$doctorUid|$patientUid")

    /**
     * A missing document or a missing field gives false.
     */
    private fun DocumentSnapshot.isPregnant() = exists() && getBoolean("isPregnant") == true

    override fun pregnancyDetailsExists(action: PregnancyDetailsExistsAction): Observable<PregnancyDetailsExistsResult> {
        return document(action.doctorUid, action.patientUid)
                .fetch()
                .map {
                    if (it.isPregnant()) PregnancyDetailsExistsResult.DetailsPresent
                    else PregnancyDetailsExistsResult.DetailsMissing
                }
                .startWith(PregnancyDetailsExistsResult.InFlight)
                .logIfError()
                .onErrorReturn { PregnancyDetailsExistsResult.Error(it) }
    }

    /**
     * LOCAL write: Success once the document is handed to Firestore.
     */
    override fun saveGynacDetails(action: SaveGynacHistoryAction): Observable<SaveGynacHistoryResult> {
        // Dates are converted with toDate before writing and read back with toLocalDate.
        val data = mapOf(
                "doctorUid" to action.doctorUid,
                "patientUid" to action.patientUid,
                "isPregnant" to action.isPregnant,
                "lmp" to action.lmp?.toDate(),
                "edd" to action.edd?.toDate()
        )
        // Merge keeps any other fields already on the document; a null lmp or edd is written as
        // null rather than left unchanged. InFlight comes before the write runs, then Success.
        return Completable.fromAction { document(action.doctorUid, action.patientUid).set(data, SetOptions.merge()) }
                .andThen(Observable.just(SaveGynacHistoryResult.Success as SaveGynacHistoryResult))
                .startWith(SaveGynacHistoryResult.InFlight)
                .logIfError()
                .onErrorReturn { SaveGynacHistoryResult.Error(it) }
    }

    /**
     * Live; details are found while the patient is marked pregnant.
     */
    override fun getPregnancyDetails(action: GetPregnancyDetailsAction): Observable<GetPregnancyDetailsResult> {
        return document(action.doctorUid, action.patientUid)
                .snapshotListener()
                .map {
                    // Either date can be null in Found when it was saved without one.
                    if (it.isPregnant()) GetPregnancyDetailsResult.Found(it.getDate("lmp")?.toLocalDate(), it.getDate("edd")?.toLocalDate())
                    else GetPregnancyDetailsResult.NotFound
                }
                .startWith(GetPregnancyDetailsResult.InFlight)
                .logIfError()
                .onErrorReturn { GetPregnancyDetailsResult.Error(it) }
    }
}
