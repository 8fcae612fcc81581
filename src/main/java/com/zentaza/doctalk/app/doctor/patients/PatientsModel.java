/*
 * Reports whether a doctor has any subscribers. It reads the uid's node under the
 * DOCTOR_SUBSCRIBERS branch of the root Firebase reference once and maps its existence to a
 * Boolean. PatientsFragment uses the result to choose its empty state.
 */
package com.zentaza.doctalk.app.doctor.patients;

import com.zentaza.doctalk.app.doctor.DoctorApplication;
import com.zentaza.doctalk.common.firebase.FirebaseBranch;
import com.zentaza.doctalk.common.rx.DatabaseAPI;
import com.google.firebase.database.DataSnapshot;

import rx.Observable;

public enum PatientsModel {
    INSTANCE;

    public Observable<Boolean> checkPatientsExist(String uid) {
        return DatabaseAPI.INSTANCE
                .observeSingleValue(DoctorApplication.getFirebaseRootReference()
                        .child(FirebaseBranch.DOCTOR_SUBSCRIBERS.getSimpleName())
                        .child(uid))
                .map(DataSnapshot::exists);
    }
}
