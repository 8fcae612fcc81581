/*
 * Checks whether an email address is already registered. It converts the address to key form with
 * StringUtils, reads that child of emailAddresses once from the Firebase database, and emits true
 * when the node exists.
 */
package com.zentaza.doctalk.app.doctor.onboarding;

import com.zentaza.doctalk.common.helpers.StringUtils;
import com.zentaza.doctalk.common.rx.DatabaseAPI;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import rx.Observable;

public enum EmailAddressModel {
    INSTANCE;

    public Observable<Boolean> checkIfEmailAddressExists(String emailAddress) {
        String firebaseEmail = StringUtils.INSTANCE.convertToFirebaseEmail(emailAddress);
        return DatabaseAPI.INSTANCE.observeSingleValue(FirebaseDatabase.getInstance()
                .getReference()
                .child("emailAddresses")
                .child(firebaseEmail))
                .map(DataSnapshot::exists);
    }
}
