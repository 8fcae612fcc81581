/*
 * Reacts to Firebase instance ID token refreshes by reading the new token and passing it, with the
 * application context, to RefreshTokenModel, subscribing so that the returned send actually runs.
 */
package com.zentaza.doctalk.app.doctor.notifications;

import com.zentaza.doctalk.common.models.RefreshTokenModel;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class DocTalkFirebaseInstanceIdService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        RefreshTokenModel.INSTANCE.sendRefreshToken(refreshedToken, getApplicationContext()).subscribe();
    }
}
