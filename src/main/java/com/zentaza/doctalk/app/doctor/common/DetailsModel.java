package com.zentaza.doctalk.app.doctor.common;

import com.zentaza.doctalk.app.doctor.DoctorApplication;
import com.zentaza.doctalk.common.firebase.FirebaseBranch;
import com.zentaza.doctalk.common.models.PatientProfile;
import com.zentaza.doctalk.common.rx.DatabaseAPI;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;

public enum DetailsModel {
    INSTANCE;

    /**
     * Get details of a DoctorSubscriber together with whether the subscription is still active
     *
     * @param doctorUid  of current doctor
     * @param patientUid whose details are to be read
     * @return map holding the DoctorSubscriber under "subscriber" and the active state under
     * "subscriptionActive", or an error if the details could not be read
     */
    public Observable<Map<String, Object>> getSubscriptionIfActive(String doctorUid, String patientUid) {
        // zip emits once both single reads have returned. If either read fails, the whole result
        // fails.
        return Observable.zip(
                DatabaseAPI.INSTANCE.observeSingleValue(
                        DoctorApplication.getFirebaseRootReference()
                                .child(FirebaseBranch.DOCTOR_SUBSCRIBERS.getSimpleName())
                                .child(doctorUid)
                                .child(patientUid)
                ),
                DatabaseAPI.INSTANCE.observeSingleValue(
                        FirebaseDatabase.getInstance().getReference()
                                .child(FirebaseBranch.SERVER_TIME_OFFSET.getSimpleName())
                ),
                (dataSnapshot, serverTimeOffsetDataSnapshot) -> {
                    Map<String, Object> subscriberAndTimestampMap = new HashMap<>();
                    // If either snapshot is missing, the map stays empty, and the flatMap below
                    // turns that into an error.
                    if (dataSnapshot.exists() && serverTimeOffsetDataSnapshot.exists()) {
                        subscriberAndTimestampMap.put("subscriber", dataSnapshot);
                        Long offset = (Long) serverTimeOffsetDataSnapshot.getValue();
                        Long currentTimestamp = Calendar.getInstance().getTimeInMillis();
                        // Approximate server time is the local clock plus the stored offset. For
                        // example, local 1,000,000 ms with offset -2,000 gives 998,000 ms.
                        subscriberAndTimestampMap.put("timestamp", offset + currentTimestamp);
                    }
                    return subscriberAndTimestampMap;
                }
        ).flatMap(stringObjectMap -> {
            Map<String, Object> subscriberMap = new HashMap<>();
            Observable<Map<String, Object>> observable;
            if (stringObjectMap.containsKey("timestamp") && stringObjectMap.containsKey("subscriber")) {
                DataSnapshot dataSnapshot = (DataSnapshot) stringObjectMap.get("subscriber");
                DoctorSubscriber subscriber = dataSnapshot.getValue(DoctorSubscriber.class);
                subscriberMap.put("subscriber", subscriber);
                Long timestamp = (Long) stringObjectMap.get("timestamp");
                // The subscription counts as active up to and including endsAt. It is inactive
                // only once server time is strictly later.
                if (timestamp > subscriber.getEndsAt()) {
                    subscriberMap.put("subscriptionActive", false);
                } else {
                    subscriberMap.put("subscriptionActive", true);
                }
                observable = Observable.just(subscriberMap);
            } else {
                observable = Observable.error(new Exception("Could not get subscription details"));
            }
            return observable;
        });
    }

    /**
     * Listen to details of a Patient profile
     *
     * @param patientUid whose details are to be read
     * @return PatientProfile object, emitted on every change of the profile
     */
    public Observable<PatientProfile> listenToPatientProfile(String patientUid) {
        // Emits on every change of the profile node. If the node holds no data, getValue yields
        // null.
        return DatabaseAPI.INSTANCE.observeValueEvent(
                DoctorApplication.getFirebaseRootReference()
                        .child(FirebaseBranch.PATIENT_PROFILES.getSimpleName())
                        .child(patientUid)
        ).map(dataSnapshot -> dataSnapshot.getValue(PatientProfile.class));
    }

    /**
     * Fetch Mobile Number of receptionist
     *
     * @param doctorUid of the doctor we are fetching receptionist details for
     * @return Mobile Number of receptionist, or null if none is set
     */
    @SuppressWarnings("ReactiveStreamsUnusedPublisher")
    public Observable<String> fetchReceptionistMobileNumber(String doctorUid) {
        // The number is stored directly as a string under DOCTOR_APPOINTMENTS/doctorUid. This
        // emits again on every change.
        return DatabaseAPI.INSTANCE.observeValueEvent(DoctorApplication.getFirebaseRootReference()
                .child(FirebaseBranch.DOCTOR_APPOINTMENTS.getSimpleName())
                .child(doctorUid)
        ).flatMap(phoneNumberSnapshot -> {
            if (phoneNumberSnapshot.exists()) {
                return Observable.just(phoneNumberSnapshot.getValue(String.class));
            } else {
                // A missing node is reported as null rather than as an error. Callers must handle
                // null.
                return Observable.just(null);
            }
        });
    }

    /**
     * Update Mobile Number of receptionist
     *
     * @param doctorUid    of the doctor we are updating receptionist details for
     * @param mobileNumber Mobile Number of receptionist
     * @return emits true once the value has been set
     */
    public Observable<Boolean> updateReceptionistMobileNumber(String doctorUid, String mobileNumber) {
        // Emits true only after the write completes. A failed write surfaces as an error, never as
        // false.
        return DatabaseAPI.INSTANCE.setValueLocal(
                DoctorApplication.getFirebaseRootReference()
                        .child(FirebaseBranch.DOCTOR_APPOINTMENTS.getSimpleName())
                        .child(doctorUid),
                mobileNumber
        ).andThen(Observable.just(true));
    }
}
