/*
 * Reads doctor and patient profile fields from the Firebase Realtime Database and exposes them as
 * RxJava 1 observables. Each one is built through a DatabaseAPI helper on a path made of a
 * FirebaseBranch name and the given uid. Single-field readers are joined with combineLatest into a
 * full name, a profile map and share-code messages, so a combined stream emits only after every
 * one of its sources has emitted. Most readers turn an error into a single null emission, which
 * also ends that stream. The enum singleton holds two PublishSubjects shared by all callers: one
 * drives image uploads and one releases share-message results on button presses.
 */
package com.zentaza.doctalk.common.repos.doctorprofiles;

import com.zentaza.doctalk.common.core.UserType;
import com.zentaza.doctalk.common.firebase.FirebaseBranch;
import com.zentaza.doctalk.common.models.DoctorProfile;
import com.zentaza.doctalk.common.models.ProfileImageUploadPayload;
import com.zentaza.doctalk.common.profileimage.UploadProfileImageResult;
import com.zentaza.doctalk.common.rx.DatabaseAPI;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * The single constant makes INSTANCE the one holder of the subjects below, so every caller pushes
 * into the same streams.
 */
public enum ProfileModel {
    INSTANCE;

    /**
     * Token in share messages that is replaced by the subscription code wrapped in double quotes.
     */
    public static final String DOCTOR_CODE_PLACEHOLDER = "{{doctorCode}}";

    /**
     * Each payload pushed here starts one upload in every stream from uploadImage that is
     * subscribed at that moment; a PublishSubject keeps no past items, so payloads pushed before
     * subscription are never uploaded.
     */
    public PublishSubject<ProfileImageUploadPayload> editProfileImageSubject = PublishSubject.create();
    /**
     * Receives share-button presses; getDoctorShareCodeMessage ignores the Boolean value and
     * reacts only to the press itself.
     */
    private PublishSubject<Boolean> shareButtonSubject = PublishSubject.create();

    /**
     * Maps the whole doctor node onto DoctorProfile with the Firebase data mapper; a mapping or
     * database error emits null once and ends the stream.
     */
    public Observable<DoctorProfile> getProfile(String uid) {

        return DatabaseAPI.INSTANCE.observeValueEvent(
                FirebaseDatabase.getInstance()
                        .getReference()
                        .child(FirebaseBranch.DOCTOR_PROFILES.getSimpleName())
                        .child(uid))
                .flatMap(dataSnapshot -> Observable.just(dataSnapshot.getValue(DoctorProfile.class)))
                .onErrorReturn(throwable -> null);
    }

    /**
     * Unlike most readers here, errors are not caught and reach the subscriber; a missing node
     * maps to false.
     */
    public Observable<Boolean> existsInDoctors(String uid) {
        return DatabaseAPI.INSTANCE.observeSingleValue(FirebaseDatabase.getInstance()
                .getReference()
                .child(FirebaseBranch.DOCTOR_PROFILES.getSimpleName())
                .child(uid))
                .map(DataSnapshot::exists);
    }

    /**
     * The (String) cast throws ClassCastException if the node holds a non-string value, and
     * onErrorReturn turns that into a final null emission; the string readers below behave the
     * same way.
     */
    public Observable<String> listenToFirstName(String doctorUid) {

        return DatabaseAPI.INSTANCE.observeValueEvent(
                FirebaseDatabase.getInstance()
                        .getReference()
                        .child(FirebaseBranch.DOCTOR_PROFILES.getSimpleName())
                        .child(doctorUid)
                        .child("firstName"))
                .flatMap(dataSnapshot -> Observable.just((String) dataSnapshot.getValue()))
                .onErrorReturn(throwable -> null);
    }

    public Observable<String> listenToLastName(String doctorUid) {

        return DatabaseAPI.INSTANCE.observeValueEvent(
                FirebaseDatabase.getInstance()
                        .getReference()
                        .child(FirebaseBranch.DOCTOR_PROFILES.getSimpleName())
                        .child(doctorUid)
                        .child("lastName"))
                .flatMap(dataSnapshot -> Observable.just((String) dataSnapshot.getValue()))
                .onErrorReturn(throwable -> null);
    }

    /**
     * combineLatest emits only after both names have arrived, then again on every change to
     * either; a null name is joined as the text null, so a missing first name with last name Smith
     * gives "Dr. null Smith".
     */
    public Observable<String> listenToFullName(String doctorUid) {
        return Observable.combineLatest(
                listenToFirstName(doctorUid),
                listenToLastName(doctorUid),
                (firstName, lastName) -> {
                    return "Dr. " + firstName + " " + lastName;
                }
        );
    }

    public Observable<String> listenToFee(String doctorUid) {

        // Integer fees come back as Long and decimals as Double, so 500 gives "500" and 12.5 gives
        // "12.5". A missing node emits null without ending.
        return DatabaseAPI.INSTANCE.observeValueEvent(
                FirebaseDatabase.getInstance()
                        .getReference()
                        .child(FirebaseBranch.DOCTOR_PROFILES.getSimpleName())
                        .child(doctorUid)
                        .child("fee"))
                .flatMap(dataSnapshot -> Observable.just(dataSnapshot.getValue() == null ? null : dataSnapshot.getValue().toString()))
                .onErrorReturn(throwable -> null);
    }

    public Observable<String> listenToSpeciality(String doctorUid) {

        return DatabaseAPI.INSTANCE.observeValueEvent(
                FirebaseDatabase.getInstance()
                        .getReference()
                        .child(FirebaseBranch.DOCTOR_PROFILES.getSimpleName())
                        .child(doctorUid)
                        .child("speciality"))
                .flatMap(dataSnapshot -> Observable.just((String) dataSnapshot.getValue()))
                .onErrorReturn(throwable -> null);
    }

    public Observable<String> listenToMobileNumber(String doctorUid) {

        return DatabaseAPI.INSTANCE.observeValueEvent(
                FirebaseDatabase.getInstance()
                        .getReference()
                        .child(FirebaseBranch.DOCTOR_PROFILES.getSimpleName())
                        .child(doctorUid)
                        .child("mobileNumber"))
                .flatMap(dataSnapshot -> Observable.just((String) dataSnapshot.getValue()))
                .onErrorReturn(throwable -> null);
    }

    /**
     * Same path and null-on-error handling as listenToMobileNumber, but read through
     * observeSingleValue instead of observeValueEvent.
     */
    public Observable<String> getMobileNumber(String doctorUid) {

        return DatabaseAPI.INSTANCE.observeSingleValue(
                FirebaseDatabase.getInstance()
                        .getReference()
                        .child(FirebaseBranch.DOCTOR_PROFILES.getSimpleName())
                        .child(doctorUid)
                        .child("mobileNumber"))
                .flatMap(dataSnapshot -> Observable.just((String) dataSnapshot.getValue()))
                .onErrorReturn(throwable -> null);
    }

    public Observable<String> listenToEmailAddress(String doctorUid) {

        return DatabaseAPI.INSTANCE.observeValueEvent(
                FirebaseDatabase.getInstance()
                        .getReference()
                        .child(FirebaseBranch.DOCTOR_PROFILES.getSimpleName())
                        .child(doctorUid)
                        .child("emailAddress"))
                .flatMap(dataSnapshot -> Observable.just((String) dataSnapshot.getValue()))
                .onErrorReturn(throwable -> null);
    }

    public Observable<String> listenToCity(String doctorUid) {

        return DatabaseAPI.INSTANCE.observeValueEvent(
                FirebaseDatabase.getInstance()
                        .getReference()
                        .child(FirebaseBranch.DOCTOR_PROFILES.getSimpleName())
                        .child(doctorUid)
                        .child("city"))
                .flatMap(dataSnapshot -> Observable.just((String) dataSnapshot.getValue()))
                .onErrorReturn(throwable -> null);
    }

    /**
     * A missing timestamp becomes 0L, so subscribers get a number while the node is absent; only
     * an error yields null.
     */
    public Observable<Long> listenToProfileImageLastUpdatedOn(String doctorUid) {

        return DatabaseAPI.INSTANCE.observeValueEvent(
                FirebaseDatabase.getInstance()
                        .getReference()
                        .child(FirebaseBranch.DOCTOR_PROFILES.getSimpleName())
                        .child(doctorUid)
                        .child("profileImageLastUpdatedOn"))
                .flatMap(dataSnapshot -> dataSnapshot.exists()
                        ? Observable.just(dataSnapshot.getValue(Long.class))
                        : Observable.just(0L)
                )
                .onErrorReturn(throwable -> null);
    }


    /**
     * Reads from the patient profiles branch rather than doctor profiles, with the same 0L default
     * for a missing node.
     */
    public Observable<Long> listenToPatientProfileImageLastUpdatedOn(String patientUid) {

        return DatabaseAPI.INSTANCE.observeValueEvent(
                FirebaseDatabase.getInstance()
                        .getReference()
                        .child(FirebaseBranch.PATIENT_PROFILES.getSimpleName())
                        .child(patientUid)
                        .child("profileImageLastUpdatedOn"))
                .flatMap(dataSnapshot -> dataSnapshot.exists()
                        ? Observable.just(dataSnapshot.getValue(Long.class))
                        : Observable.just(0L)
                )
                .onErrorReturn(throwable -> null);
    }

    /**
     * A null emission here is what both share-message builders treat as the doctor having no code.
     */
    public Observable<String> listenToSubscriptionCode(String doctorUid) {

        return DatabaseAPI.INSTANCE.observeValueEvent(
                FirebaseDatabase.getInstance()
                        .getReference()
                        .child(FirebaseBranch.DOCTOR_PROFILES.getSimpleName())
                        .child(doctorUid)
                        .child("subscriptionCode"))
                .flatMap(dataSnapshot -> Observable.just((String) dataSnapshot.getValue()))
                .onErrorReturn(throwable -> null);
    }

    /**
     * Reads the emergencyCallNumber child, which listenToProfile publishes under the key
     * emergencyNumber.
     */
    public Observable<String> listenToEmergencyNumber(String doctorUid) {

        return DatabaseAPI.INSTANCE.observeValueEvent(
                FirebaseDatabase.getInstance()
                        .getReference()
                        .child(FirebaseBranch.DOCTOR_PROFILES.getSimpleName())
                        .child(doctorUid)
                        .child("emergencyCallNumber"))
                .flatMap(dataSnapshot -> Observable.just((String) dataSnapshot.getValue()))
                .onErrorReturn(throwable -> null);
    }

    /**
     * Reads the node directly under the uid in the appointments branch, not a child field, so that
     * node must hold a string for the cast to succeed.
     */
    public Observable<String> listenToAppointmentNumber(String doctorUid) {

        return DatabaseAPI.INSTANCE.observeValueEvent(
                FirebaseDatabase.getInstance()
                        .getReference()
                        .child(FirebaseBranch.DOCTOR_APPOINTMENTS.getSimpleName())
                        .child(doctorUid))
                .flatMap(dataSnapshot -> Observable.just((String) dataSnapshot.getValue()))
                .onErrorReturn(throwable -> null);
    }

    /**
     * Nothing is emitted until all nine sources, including both name streams inside
     * listenToFullName, have emitted at least once; after that, any field change emits a new map.
     * A source that ended after its null-on-error emission keeps contributing that last value.
     */
    public Observable<Map<String, String>> listenToProfile(String doctorUid) {
        return Observable.combineLatest(
                listenToFullName(doctorUid),
                listenToFee(doctorUid),
                listenToSpeciality(doctorUid),
                listenToMobileNumber(doctorUid),
                listenToEmailAddress(doctorUid),
                listenToCity(doctorUid),
                listenToSubscriptionCode(doctorUid),
                listenToEmergencyNumber(doctorUid),
                listenToAppointmentNumber(doctorUid),
                (fullName, fee, speciality, mobileNumber, emailAddress, city, subscriptionCode, emergencyNumber, appointmentNumber) -> {
                    // A fresh map per emission, so a subscriber holding an earlier map never sees
                    // it change.
                    Map<String, String> profileMap = new HashMap<>();
                    profileMap.put("fullName", fullName);
                    profileMap.put("fee", fee);
                    profileMap.put("speciality", speciality);
                    profileMap.put("mobileNumber", mobileNumber);
                    profileMap.put("emailAddress", emailAddress);
                    profileMap.put("city", city);
                    profileMap.put("subscriptionCode", subscriptionCode);
                    profileMap.put("emergencyNumber", emergencyNumber);
                    profileMap.put("appointmentNumber", appointmentNumber);
                    return profileMap;
                }
        )
                .onErrorReturn(throwable -> null);
    }

    /**
     * flatMap merges uploads, so payloads pushed close together run concurrently and their results
     * are not ordered by payload; an upload error is not caught and ends this stream. Every upload
     * is made as UserType.DOCTOR.
     */
    public Observable<UploadProfileImageResult> uploadImage() {
        return editProfileImageSubject.asObservable()
                .flatMap(payload -> payload.provider
                        .getProfileImageService()
                        .uploadImage(UserType.DOCTOR, payload.getImagePath(), payload.getUid()));
    }

    /**
     * Builds the current share message from three live sources, then emits it only when the
     * share-button subject fires.
     */
    public Observable<ShareSubscriptionCodeResult> getDoctorShareCodeMessage(String uid) {

        Observable<String> defaultShareCodeMessageObservable = getDefaultShareCodeMessageObservable();
        Observable<String> specificShareCodeMessageObservable = getSpecificShareCodeMessageObservable(uid);


        // Example: subscription code ABC, default message "Join with {{doctorCode}}" and no
        // doctor-specific message give Success carrying Join with "ABC".
        Observable<ShareSubscriptionCodeResult> metaObservable = Observable.combineLatest(
                defaultShareCodeMessageObservable,
                specificShareCodeMessageObservable,
                listenToSubscriptionCode(uid),
                (defaultShareMessage, specificShareMessage, subscriptionCode) -> {
                    ShareSubscriptionCodeResult result;
                    String replacedMessage;
                    // A missing subscription code gives Failure whatever the two messages hold.
                    if (subscriptionCode == null) {
                        result = new ShareSubscriptionCodeResult.Failure("You do not have a doctor code. Please contact us to get one");
                    } else {
                        // An empty specific message, which the specific reader emits when the
                        // doctor has no entry of their own, selects the default text.
                        if (specificShareMessage.equals("")) {
                            replacedMessage = defaultShareMessage.replace(DOCTOR_CODE_PLACEHOLDER, "\"" + subscriptionCode + "\"");
                            result = new ShareSubscriptionCodeResult.Success(replacedMessage);
                        } else {
                            replacedMessage = specificShareMessage.replace(DOCTOR_CODE_PLACEHOLDER, "\"" + subscriptionCode + "\"");
                            result = new ShareSubscriptionCodeResult.Success(replacedMessage);
                        }
                    }
                    return result;
                }
        );

        // withLatestFrom subscribes to metaObservable when this stream is subscribed and drops
        // presses that come before its first emission; every later press re-emits the latest
        // result, even when it has not changed.
        return shareButtonSubject.asObservable()
                .withLatestFrom(
                        metaObservable,
                        (isClicked, result) -> result
                );
    }

    /**
     * Returns the same subject as the field, so a press is signalled by calling onNext on it.
     */
    public PublishSubject<Boolean> getShareButtonSubject() {
        return shareButtonSubject;
    }

    /**
     * Reads the message stored under the default key of the share-code branch; errors are not
     * caught here.
     */
    private Observable<String> getDefaultShareCodeMessageObservable() {
        return DatabaseAPI.INSTANCE.observeValueEvent(
                FirebaseDatabase.getInstance()
                        .getReference()
                        .child(FirebaseBranch.DOCTOR_SHARE_CODE_MESSAGES.getSimpleName())
                        .child("default")
        ).flatMap(dataSnapshot -> {
                    String message = dataSnapshot.getValue(String.class);
                    return Observable.just(message);
                }
        );
    }

    /**
     * Emits an empty string when the doctor has no entry, so combineLatest in the share builders
     * still receives a value and can fall back to the default.
     */
    private Observable<String> getSpecificShareCodeMessageObservable(String uid) {
        return DatabaseAPI.INSTANCE.observeValueEvent(
                FirebaseDatabase.getInstance()
                        .getReference()
                        .child(FirebaseBranch.DOCTOR_SHARE_CODE_MESSAGES.getSimpleName())
                        .child(uid)
        ).flatMap(dataSnapshot -> {
                    Observable<String> messageObservable;
                    if (dataSnapshot.exists()) {
                        String value = dataSnapshot.getValue(String.class);
                        messageObservable = Observable.just(value);
                    } else {
                        messageObservable = Observable.just("");
                    }
                    return messageObservable;
                }
        );
    }

    /**
     * Same message selection as getDoctorShareCodeMessage, but it emits on every source change
     * without waiting for a press and returns a map instead of a result object.
     */
    public Observable<Map<String, Object>> getDoctorShareCodeMessageObject(String uid) {
        Observable<String> defaultShareCodeMessageObservable = getDefaultShareCodeMessageObservable();
        Observable<String> specificShareCodeMessageObservable = getSpecificShareCodeMessageObservable(uid);


        return Observable.combineLatest(
                defaultShareCodeMessageObservable,
                specificShareCodeMessageObservable,
                listenToSubscriptionCode(uid),
                (defaultShareMessage, specificShareMessage, subscriptionCode) -> {
                    Map<String, Object> messageObject = new HashMap<>();
                    String replacedMessage;
                    if (subscriptionCode == null) {
                        messageObject.put("shareCodeMessage", "You do not have a doctor code. Please contact us to get one");
                    } else {
                        if (specificShareMessage.equals("")) {
                            replacedMessage = defaultShareMessage.replace(DOCTOR_CODE_PLACEHOLDER, "\"" + subscriptionCode + "\"");
                            messageObject.put("shareCodeMessage", replacedMessage);
                        } else {
                            replacedMessage = specificShareMessage.replace(DOCTOR_CODE_PLACEHOLDER, "\"" + subscriptionCode + "\"");
                            messageObject.put("shareCodeMessage", replacedMessage);
                        }
                        // The subscriptionCode key is added only when a code exists, so its
                        // absence goes with the no-code message.
                        messageObject.put("subscriptionCode", subscriptionCode);
                    }
                    return messageObject;
                }
        );
    }
}
