/*
 * Reads and writes one patient's profile node in the Realtime Database, each call finding it by
 * the patient uid. Reads go through snapshotListener and map each snapshot to a Found, NotFound or
 * Success value, and writes wrap updateChildren. Every stream passes through logIfError before
 * onErrorReturn, so a failure is logged and then emitted as an Error value.
 */
package com.zentaza.doctalk.common.repos.patientprofiles

import com.google.firebase.database.DatabaseReference
import com.zentaza.doctalk.common.extensions.rx.logIfError
import com.zentaza.doctalk.common.extensions.rx.snapshotListener
import com.zentaza.doctalk.common.firebase.FirebaseBranch
import com.zentaza.doctalk.common.models.PatientProfile
import io.reactivex.Completable
import io.reactivex.Observable

/**
 * Realtime Database PatientProfileDao on patientProfiles/{patientUid}. Each stream emits InFlight
 * first, and failures become an Error value instead of an onError signal.
 */
class PatientProfileFbDao(private val databaseReference: DatabaseReference) : PatientProfileDao {

    private fun profile(patientUid: String) =
            databaseReference.child(FirebaseBranch.PATIENT_PROFILES.simpleName).child(patientUid)

    /**
     * Reads once; a null uid or a missing email is NotFound.
     */
    override fun getEmailFromPatientProfile(action: GetEmailAction): Observable<GetEmailResult> {
        // A null uid returns early: no database read and no logging, just InFlight then NotFound.
        val patientUid = action.patientUid
                ?: return Observable.just(GetEmailResult.NotFound as GetEmailResult).startWith(GetEmailResult.InFlight)
        // Only the first snapshot is used, so later changes to the email are not emitted.
        return profile(patientUid).child("emailAddress")
                .snapshotListener()
                .take(1)
                .map {
                    val email = it.getValue(String::class.java)
                    // A missing node gives a null String, which becomes NotFound.
                    if (email != null) GetEmailResult.Found(email) else GetEmailResult.NotFound
                }
                .startWith(GetEmailResult.InFlight)
                .logIfError()
                .onErrorReturn { GetEmailResult.Error(it) }
    }

    /**
     * LOCAL write: Success once the update is handed to the database.
     */
    override fun editProfile(action: EditPatientProfileAction): Observable<EditPatientProfileResult> {
        // The reference is built when the method is called, before anyone subscribes.
        val reference = profile(action.patientUid)
        // updateChildren changes only the keys in dataMap; other fields of the profile stay as
        // they are.
        return Completable.fromAction { reference.updateChildren(action.dataMap) }
                .andThen(Observable.just(EditPatientProfileResult.Success as EditPatientProfileResult))
                .startWith(EditPatientProfileResult.InFlight)
                .logIfError()
                .onErrorReturn { EditPatientProfileResult.Error(it) }
    }

    /**
     * Live; a missing value is 0.
     */
    override fun getProfileImageLastUpdatedOn(action: GetProfileImageLastUpdatedOnAction): Observable<GetProfileImageLastUpdatedOnResult> {
        return profile(action.patientUid).child("profileImageLastUpdatedOn")
                .snapshotListener()
                .map { GetProfileImageLastUpdatedOnResult.Success(it.getValue(Long::class.java) ?: 0L) as GetProfileImageLastUpdatedOnResult }
                .startWith(GetProfileImageLastUpdatedOnResult.InFlight)
                .logIfError()
                .onErrorReturn { GetProfileImageLastUpdatedOnResult.Error(it) }
    }

    /**
     * Live; emits again on every change of the profile.
     */
    override fun getPatientProfile(action: GetPatientProfileAction): Observable<GetPatientProfileResult> {
        return profile(action.patientUid)
                .snapshotListener()
                .map {
                    // An absent node and a value that maps to null both end as NotFound.
                    val patientProfile = if (it.exists()) it.getValue(PatientProfile::class.java) else null
                    if (patientProfile != null) GetPatientProfileResult.Found(patientProfile) else GetPatientProfileResult.NotFound
                }
                .startWith(GetPatientProfileResult.InFlight)
                .logIfError()
                .onErrorReturn { GetPatientProfileResult.Error(it) }
    }
}
