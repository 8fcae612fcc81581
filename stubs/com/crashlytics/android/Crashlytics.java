// Stand-in for Crashlytics (com.crashlytics.android), a crash-reporting service: what it is given
// (exceptions, messages, the user) is written to the device log instead of being sent.
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    private final CrashlyticsCore core;

    private Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    /**
     * In this stub it is only logged; the real Crashlytics sends it as a non-fatal report.
     */
    public static void logException(Throwable throwable) {
        Log.e(TAG, "non-fatal exception", throwable);
    }

    public static void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void setUserIdentifier(String identifier) {
        Log.i(TAG, "user id: " + identifier);
    }

    public static void setUserEmail(String email) {
        Log.i(TAG, "user email: " + email);
    }

    public static class Builder {
        private CrashlyticsCore core;

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(core != null ? core : new CrashlyticsCore.Builder().build());
        }
    }
}
