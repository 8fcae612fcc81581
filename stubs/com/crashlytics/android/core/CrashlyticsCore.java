// Stand-in for Crashlytics' core kit (com.crashlytics.android.core): built plain; the crash-reporting
// service is not reachable here.
package com.crashlytics.android.core;

import io.fabric.sdk.android.Kit;

public class CrashlyticsCore extends Kit {

    public static class Builder {
        public CrashlyticsCore build() {
            return new CrashlyticsCore();
        }
    }
}
