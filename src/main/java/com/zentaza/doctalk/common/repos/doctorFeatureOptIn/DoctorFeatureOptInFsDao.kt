/*
 * Reads a doctor's feature opt-in from Firestore, from the document keyed by doctorUid in the
 * collection named after DOCTOR_FEATURE_OPT_IN. listenFeatureOptIn follows live snapshot updates,
 * while getFeatureOptIn reads once. Both map each snapshot to Found or NotFound and emit InFlight
 * first.
 */
package com.zentaza.doctalk.common.repos.doctorFeatureOptIn

import com.zentaza.doctalk.common.extensions.rx.logIfError
import com.zentaza.doctalk.common.extensions.rx.fetch
import com.zentaza.doctalk.common.extensions.rx.snapshotListener
import com.zentaza.doctalk.common.firebase.FirestoreCollection
import com.google.firebase.firestore.FirebaseFirestore
import io.reactivex.Observable

class DoctorFeatureOptInFsDao(private val firestore: FirebaseFirestore) : DoctorFeatureOptInDao{
    override fun listenFeatureOptIn(action: GetFeatureOptInAction): Observable<GetFeatureOptInResult> {
        val ref = firestore.collection(FirestoreCollection.DOCTOR_FEATURE_OPT_IN.simpleName)
                .document(action.doctorUid)

        // Order matters: startWith puts InFlight before the first snapshot, and logIfError runs
        // before onErrorReturn so the error is logged before being replaced. After Error the
        // stream completes, so live updates stop; a missing document gives InFlight then NotFound.
        return ref.snapshotListener()
                .map {
                    if (it.exists()) {
                        GetFeatureOptInResult.Found(it.toObject(FeatureOptInDataModel::class.java))
                    } else {
                        GetFeatureOptInResult.NotFound
                    }
                }
                .startWith(GetFeatureOptInResult.InFlight)
                .logIfError()
                .onErrorReturn { GetFeatureOptInResult.Error(it) }
    }

    override fun getFeatureOptIn(action: GetFeatureOptInAction): Observable<GetFeatureOptInResult> {
        val ref = firestore.collection(FirestoreCollection.DOCTOR_FEATURE_OPT_IN.simpleName)
                .document(action.doctorUid)

        // Same mapping as the listener, but the stream ends after one snapshot.
        return ref.fetch()
                .map {
                    if (it.exists()) {
                        GetFeatureOptInResult.Found(it.toObject(FeatureOptInDataModel::class.java))
                    } else {
                        GetFeatureOptInResult.NotFound
                    }
                }
                .startWith(GetFeatureOptInResult.InFlight)
                .logIfError()
                .onErrorReturn { GetFeatureOptInResult.Error(it) }
    }

}
