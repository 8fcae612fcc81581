// Stand-in for Firebase Cloud Messaging: the service that push messages are handed to. Starting it with
// an intent (action com.google.firebase.MESSAGING_EVENT) hands the intent's extras to
// onMessageReceived as a RemoteMessage, on the calling thread.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // This runs on the caller's thread, where the SDK calls onMessageReceived on a
            // background worker.
            onMessageReceived(new RemoteMessage(intent.getExtras() != null ? intent.getExtras() : new Bundle()));
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
