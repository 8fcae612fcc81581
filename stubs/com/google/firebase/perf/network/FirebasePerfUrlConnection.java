// Stand-in for Firebase Performance Monitoring (a service that can't be had here): instrument() hands
// the connection back, as an HttpURLConnection as for the real https download URLs, also where the
// Storage stand-in's download URL is a file:// one.
package com.google.firebase.perf.network;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;

public class FirebasePerfUrlConnection {
    private FirebasePerfUrlConnection() {
    }

    public static Object instrument(Object connection) {
        // HTTP connections come back unwrapped, so nothing is timed, while Performance Monitoring
        // wraps them; other connections are wrapped here instead of being returned as they are.
        return connection instanceof HttpURLConnection ? connection : new LocalConnection((URLConnection) connection);
    }

    /** A local (file://) connection read as an HTTP one that answers 200 with the file's bytes. */
    private static final class LocalConnection extends HttpURLConnection {
        private final URLConnection local;

        LocalConnection(URLConnection local) {
            super(local.getURL());
            this.local = local;
            responseCode = HTTP_OK;
        }

        @Override
        public void connect() throws IOException {
            local.connect();
            connected = true;
        }

        @Override
        public InputStream getInputStream() throws IOException {
            return local.getInputStream();
        }

        @Override
        public int getContentLength() {
            return local.getContentLength();
        }

        @Override
        public void disconnect() {
        }

        @Override
        public boolean usingProxy() {
            return false;
        }
    }
}
