// Stand-in for Intercom (io.intercom.android.sdk), a support-chat service that can't be reached here:
// it starts plain and writes what it is given (events, user, registration) to the device log.
package io.intercom.android.sdk;

import android.app.Application;
import android.util.Log;

import io.intercom.android.sdk.identity.Registration;

import java.util.Map;

public class Intercom {

    private static final String TAG = "Intercom";

    private static Intercom instance;

    /**
     * apiKey and application go unused here, unlike Intercom's SDK, which needs them to reach its
     * service.
     */
    private final String appId;

    private Intercom(String appId) {
        this.appId = appId;
    }

    public static synchronized void initialize(Application application, String apiKey, String appId) {
        instance = new Intercom(appId);
        Log.i(TAG, "initialized for app " + appId);
    }

    public static synchronized Intercom client() {
        if (instance == null) {
            throw new IllegalStateException("Intercom.initialize must be called before Intercom.client()");
        }
        return instance;
    }

    public void logEvent(String eventName, Map<String, ?> metaData) {
        Log.i(TAG, appId + " event: " + eventName + " " + metaData);
    }

    public void updateUser(UserAttributes userAttributes) {
        Log.i(TAG, appId + " user: " + userAttributes);
    }

    public void registerIdentifiedUser(Registration registration) {
        Log.i(TAG, appId + " registered user: " + registration.getUserId());
    }

    public void logout() {
        Log.i(TAG, appId + " logout");
    }

    public void handlePushMessage() {
        Log.i(TAG, appId + " push message: no chat window in this stand-in");
    }

    /**
     * Only logs here; Intercom's SDK opens its conversation list.
     */
    public void displayConversationsList() {
        Log.i(TAG, appId + " conversations list: no chat window in this stand-in");
    }
}
