// Stand-in for Fabric (io.fabric.sdk.android), the crash-reporting service's starter: it keeps the kits
// it is given; nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Fabric {

    private static volatile Fabric singleton;

    private final List<Kit> kits;

    private Fabric(List<Kit> kits) {
        this.kits = kits;
    }

    /**
     * Kits are only kept, never initialized as the library's with() does.
     */
    public static Fabric with(Context context, Kit... kits) {
        singleton = new Fabric(Collections.unmodifiableList(Arrays.asList(kits)));
        Log.i("Fabric", "started with " + singleton.kits.size() + " kit(s)");
        return singleton;
    }
}
