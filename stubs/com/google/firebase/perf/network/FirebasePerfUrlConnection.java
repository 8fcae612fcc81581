// Stand-in for Firebase Performance Monitoring (a service that can't be had here): instrument() records
// the connection's URL and hands the connection back unchanged.
package com.google.firebase.perf.network;

import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class FirebasePerfUrlConnection {
    private static final List<String> instrumented = new ArrayList<>();

    private FirebasePerfUrlConnection() {
    }

    public static Object instrument(Object connection) {
        synchronized (instrumented) {
            instrumented.add(String.valueOf(((URLConnection) connection).getURL()));
        }
        return connection;
    }

    public static List<String> getInstrumentedUrls() {
        synchronized (instrumented) {
            return new ArrayList<>(instrumented);
        }
    }
}
