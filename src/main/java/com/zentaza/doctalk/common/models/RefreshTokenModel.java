/*
 * Stores and removes a per-device refresh token in the Firebase Realtime Database at
 * REFRESH_TOKENS/uid/device id, using the Android ANDROID_ID as the device id. Each of a user's
 * devices therefore keeps its own entry. Both methods need a signed-in Firebase user. Without one,
 * they return an Observable that emits false and never touches the database. When a user is signed
 * in, the DatabaseAPI call is mapped to whether its task succeeded.
 */
package com.zentaza.doctalk.common.models;

import android.content.Context;
import android.provider.Settings;

import com.zentaza.doctalk.common.firebase.FirebaseBranch;
import com.zentaza.doctalk.common.rx.DatabaseAPI;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import rx.Observable;

/**
 *
 * A Singleton Class used to send/delete Refresh Token from Firebase.
 */
public enum RefreshTokenModel {

    INSTANCE;

    private static final String TAG = RefreshTokenModel.class.getSimpleName();

    public Observable<Boolean> sendRefreshToken(String refreshToken,
                                                Context context) {

        final FirebaseAuth mAuth = FirebaseAuth.getInstance();
        final Observable<Boolean> o;

        // Without a signed-in user there is no uid for the path, so the else branch emits false at
        // once.
        if (mAuth.getCurrentUser() != null) {

            final String Uid = mAuth.getCurrentUser().getUid();
            final String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            final DatabaseReference ref = FirebaseDatabase.getInstance().getReference()
                    .child(FirebaseBranch.REFRESH_TOKENS.getSimpleName())
                    .child(Uid)
                    .child(deviceId);

            // Emits the task's success flag in place of the task itself.
            o = DatabaseAPI.INSTANCE.setValueRemote(ref, refreshToken)
                    .flatMap(task -> Observable.just(task.isSuccessful()));
        } else {
            o = Observable.just(false);
        }
        return o;
    }

    public Observable<Boolean> deleteRefreshToken(Context context, String Uid) {

        final FirebaseAuth mAuth = FirebaseAuth.getInstance();
        final Observable<Boolean> o;

        // The path uses the passed Uid rather than the signed-in user's id, but a signed-in user
        // is still required.
        if (mAuth.getCurrentUser() != null) {

            final DatabaseReference ref;

            final String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            ref = FirebaseDatabase.getInstance().getReference()
                    .child(FirebaseBranch.REFRESH_TOKENS.getSimpleName())
                    .child(Uid)
                    .child(deviceId);

            o = DatabaseAPI.INSTANCE.removeValueRemote(ref)
                    .flatMap(task -> Observable.just(task.isSuccessful())
                    );
        } else {
            o = Observable.just(false);
        }
        return o;
    }
}
