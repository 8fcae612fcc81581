/*
 * Exposes a doctor's profile data from the Firebase Realtime Database as RxJava 2 observables of
 * result types, each taking a caller action that carries the doctor uid. Every stream converts a
 * failure into an Error result through onErrorReturn, so subscribers get the error as a final item
 * instead of an error signal. All streams except the emergency-number read emit InFlight before
 * any data. Some reads come from ProfileModel listeners bridged from RxJava 1 through
 * RxJavaInterop, while the others read the DOCTOR_PROFILES branch under the doctor's uid directly.
 * The emergency-number write targets the same child path that the emergency-number read uses.
 */
package com.zentaza.doctalk.common.repos.doctorprofiles

import com.zentaza.doctalk.common.extensions.rx.FirebaseLocation
import com.zentaza.doctalk.common.extensions.rx.logIfError
import com.zentaza.doctalk.common.extensions.rx.saveValue
import com.zentaza.doctalk.common.extensions.rx.snapshotListener
import com.zentaza.doctalk.common.firebase.FirebaseBranch
import com.zentaza.doctalk.common.models.DoctorProfile
import com.zentaza.doctalk.common.rx.DatabaseAPI
import com.google.firebase.database.DatabaseReference

import hu.akarnokd.rxjava.interop.RxJavaInterop

import io.reactivex.Observable

class DoctorProfileRepository(private val databaseReference: DatabaseReference,
                              private val profileModel: ProfileModel) {

    /**
     * Each profile emission from the model's listener becomes one Success built from five fields
     * looked up by key.
     */
    fun getProfile(action: GetProfileAction): Observable<GetProfileResult> {
        return RxJavaInterop.toV2Observable(profileModel.listenToProfile(action.doctorUid))
                .map<GetProfileResult> { newProfile ->
                    GetProfileResult.Success(
                            newProfile["fullName"],
                            newProfile["speciality"],
                            newProfile["appointmentNumber"],
                            newProfile["emergencyNumber"],
                            newProfile["subscriptionCode"])
                }
                .startWith(GetProfileResult.InFlight)
                .onErrorReturn { t -> GetProfileResult.Error(t.message) }
    }


    /**
     * Each timestamp the model emits is wrapped unchanged in a Success.
     */
    fun getProfileImageLastUpdatedOn(action: GetProfileImageLastUpdatedOnAction): Observable<ProfileImageLastUpdatedOnResult> {
        return RxJavaInterop.toV2Observable(profileModel.listenToProfileImageLastUpdatedOn(action.doctorUid))
                .map<ProfileImageLastUpdatedOnResult> { ProfileImageLastUpdatedOnResult.Success(it) }
                .startWith(ProfileImageLastUpdatedOnResult.InFlight)
                .onErrorReturn { t -> ProfileImageLastUpdatedOnResult.Error(t.message) }
    }


    /**
     * The message is cast to String inside map, so a value of another type throws there and
     * reaches subscribers as an Error result.
     */
    fun getDoctorShareCodeMessage(action: GetDoctorShareCodeAction): Observable<GetShareCodeMessageResult> {
        return RxJavaInterop.toV2Observable(profileModel.getDoctorShareCodeMessageObject(action.doctorUid))
                .map<GetShareCodeMessageResult> { GetShareCodeMessageResult.Success(it["shareCodeMessage"] as String) }
                .startWith(GetShareCodeMessageResult.InFlight)
                .onErrorReturn { t -> GetShareCodeMessageResult.Error(t.message) }
    }


    /**
     * Reads emergencyCallNumber once, with no InFlight first, so subscribers receive only Success
     * or Error. A missing node yields Success(null) because the snapshot value is cast to a
     * nullable String.
     */
    fun getEmergencyNumber(action: GetEmergencyNumberAction): Observable<GetEmergencyNumberResult> {
        return RxJavaInterop.toV2Observable(DatabaseAPI.observeSingleValue(databaseReference.child(FirebaseBranch.DOCTOR_PROFILES.simpleName)
                .child(action.doctorUid).child("emergencyCallNumber")))
                .map<GetEmergencyNumberResult> { dataSnapshot -> GetEmergencyNumberResult.Success(dataSnapshot.value as String?) }
                .onErrorReturn { t -> GetEmergencyNumberResult.Error(t.message) }

    }


    /**
     * Success is emitted only after the saveValue completable finishes. logIfError comes before
     * onErrorReturn so the failure is logged before it is converted to Error.
     */
    fun updateEmergencyNumber(action: UpdateEmergencyNumberAction): Observable<UpdateEmergencyNumberResult> {
        return databaseReference.child(FirebaseBranch.DOCTOR_PROFILES.simpleName).child(action.doctorUid).child("emergencyCallNumber")
                .saveValue(value = action.number, inLocation = FirebaseLocation.LOCAL)
                .andThen(Observable.just<UpdateEmergencyNumberResult>(UpdateEmergencyNumberResult.Success))
                .startWith(UpdateEmergencyNumberResult.InFlight)
                .logIfError()
                .onErrorReturn { throwable -> UpdateEmergencyNumberResult.Error(throwable.localizedMessage) }

    }


    /**
     * Uses the same profile listener as getProfile but keeps only speciality, so every profile
     * update produces a new Success.
     */
    fun getDoctorSpeciality(action: GetDoctorSpecialityAction): Observable<GetDoctorSpecialityResult> {
        return RxJavaInterop.toV2Observable(profileModel.listenToProfile(action.doctorUid))
                .map<GetDoctorSpecialityResult> { newProfile -> GetDoctorSpecialityResult.Success(newProfile["speciality"]) }
                .startWith(GetDoctorSpecialityResult.InFlight)
                .onErrorReturn { throwable -> GetDoctorSpecialityResult.Error(throwable.message) }

    }


    fun getDoctorProfile(action: GetDoctorProfileAction): Observable<GetDoctorProfileResult> {
        return databaseReference.child(FirebaseBranch.DOCTOR_PROFILES.simpleName)
                .child(action.doctorUid)
                .snapshotListener()
                .map<GetDoctorProfileResult> { dataSnapshot ->
                    if (dataSnapshot.exists()) {
                        // The !! throws if deserialization yields null even though the node
                        // exists. onErrorReturn turns that exception into an Error result, after
                        // which the stream completes.
                        val doctor: DoctorProfile = dataSnapshot.getValue(DoctorProfile::class.java)!!
                        // Sets the model's key to the snapshot key, which is the doctor uid used
                        // in the path.
                        doctor.key = dataSnapshot.key
                        GetDoctorProfileResult.Found(doctor)
                    } else GetDoctorProfileResult.NotFound
                }
                .startWith(GetDoctorProfileResult.InFlight)
                .logIfError()
                .onErrorReturn { throwable: Throwable -> GetDoctorProfileResult.Error(throwable.localizedMessage) }

    }

}
