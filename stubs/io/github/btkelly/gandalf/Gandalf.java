// Stand-in for Gandalf (io.github.btkelly.gandalf), an update check: installed once with the app's context,
// package name and bootstrap URL; shallIPass fetches the bootstrap JSON off the main thread, compares the
// installed version code of the package with it and answers on the main thread. The JSON (all keys
// optional):
//   {"requiredUpdate": {"minimumVersionCode": 5, "message": "..."},
//    "optionalUpdate": {"minimumVersionCode": 4, "message": "..."},
//    "alert": {"message": "..."}}
// A version code below requiredUpdate's minimum gives onRequiredUpdate; else one below optionalUpdate's
// minimum gives onOptionalUpdate; else an alert gives onAlert; else, and when the URL can't be read or
// parsed, onNoActionRequired.
package io.github.btkelly.gandalf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import io.github.btkelly.gandalf.models.Alert;
import io.github.btkelly.gandalf.models.OptionalUpdate;
import io.github.btkelly.gandalf.models.RequiredUpdate;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class Gandalf {

    private static final String TAG = "Gandalf";
    private static final int TIMEOUT_MILLIS = 10000;

    private static Gandalf instance;

    private final Context context;
    private final String packageName;
    private final String bootstrapUrl;
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    private Gandalf(Context context, String packageName, String bootstrapUrl) {
        this.context = context;
        this.packageName = packageName;
        this.bootstrapUrl = bootstrapUrl;
    }

    public static synchronized Gandalf get() {
        if (instance == null) {
            throw new IllegalStateException("Gandalf.Installer must install Gandalf before Gandalf.get()");
        }
        return instance;
    }

    public String getPackageName() {
        return packageName;
    }

    public void shallIPass(final GandalfCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Runnable answer = check(callback);
                mainThread.post(answer);
            }
        }).start();
    }

    private Runnable check(final GandalfCallback callback) {
        try {
            JSONObject bootstrap = new JSONObject(read(bootstrapUrl));
            int versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
            // The update keys are read at the top of the JSON. Gandalf's bootstrap nests them in
            // an "android" object, so JSON in the library's layout reaches none of these branches
            // and gives onNoActionRequired.
            JSONObject required = bootstrap.optJSONObject("requiredUpdate");
            if (required != null && versionCode < required.getInt("minimumVersionCode")) {
                final RequiredUpdate update = new RequiredUpdate(required.getInt("minimumVersionCode"),
                        required.optString("message"));
                return new Runnable() {
                    @Override
                    public void run() {
                        callback.onRequiredUpdate(update);
                    }
                };
            }
            JSONObject optional = bootstrap.optJSONObject("optionalUpdate");
            if (optional != null && versionCode < optional.getInt("minimumVersionCode")) {
                final OptionalUpdate update = new OptionalUpdate(optional.getInt("minimumVersionCode"),
                        optional.optString("message"));
                return new Runnable() {
                    @Override
                    public void run() {
                        callback.onOptionalUpdate(update);
                    }
                };
            }
            JSONObject alert = bootstrap.optJSONObject("alert");
            if (alert != null) {
                final Alert message = new Alert(alert.optString("message"));
                return new Runnable() {
                    @Override
                    public void run() {
                        callback.onAlert(message);
                    }
                };
            }
        } catch (IOException | JSONException | PackageManager.NameNotFoundException | RuntimeException e) {
            Log.w(TAG, "no update check: " + bootstrapUrl, e);
        }
        return new Runnable() {
            @Override
            public void run() {
                callback.onNoActionRequired();
            }
        };
    }

    private static String read(String url) throws IOException {
        URLConnection connection = new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return out.toString("UTF-8");
    }

    public static class Installer {
        private Context context;
        private String packageName;
        private String bootstrapUrl;

        public Installer setContext(Context context) {
            this.context = context;
            return this;
        }

        public Installer setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Installer setBootstrapUrl(String bootstrapUrl) {
            this.bootstrapUrl = bootstrapUrl;
            return this;
        }

        public Gandalf install() {
            synchronized (Gandalf.class) {
                instance = new Gandalf(context.getApplicationContext(), packageName, bootstrapUrl);
                return instance;
            }
        }
    }
}
