/*
 * Prepares the Robolectric device and clears caches shared across the class loader in onCreate,
 * before handing over to DoctorApplication's own startup. The companion's idleUntil lets tests
 * wait for results that arrive on other threads.
 */
package com.zentaza.doctalk.app.doctor

import android.content.pm.PackageInfo
import android.os.Looper
import android.provider.Settings
import android.support.v4.content.FileProvider
import com.google.firebase.FirebaseStandIns
import com.segment.analytics.Analytics
import org.robolectric.Shadows.shadowOf

/**
 * The app as the tests' device runs it (robolectric.properties names this class): before DoctorApplication starts,
 * the device grants the manifest's normal permissions as an install would (Robolectric grants none), has Google
 * Play services installed and an ANDROID_ID as every phone has (Robolectric leaves it null), and the Firebase
 * stand-ins hold only the server's data, so that each test begins from a fresh server.
 */
class TestDoctorApplication : DoctorApplication() {
    override fun onCreate() {
        // Granted before super.onCreate, so any permission check the app makes at startup already
        // sees them.
        shadowOf(this).grantPermissions(android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_NETWORK_STATE,
                android.Manifest.permission.WAKE_LOCK, android.Manifest.permission.RECEIVE_BOOT_COMPLETED)
        // Registering the package lets code that looks for Google Play services find it installed.
        shadowOf(packageManager).installPackage(PackageInfo().apply { packageName = "com.google.android.gms" })
        // Set before super.onCreate, so the app reads DEVICE_ID rather than null.
        Settings.Secure.putString(contentResolver, Settings.Secure.ANDROID_ID, DEVICE_ID)
        // Runs before the parent's startup, so nothing the app reads at start comes from an
        // earlier test.
        FirebaseStandIns.reset()
        // Segment allows one client per write key in a class loader, and each test makes a new application in the same one.
        (Analytics::class.java.getDeclaredField("INSTANCES").apply { isAccessible = true }.get(null) as MutableList<*>).clear()
        // FileProvider keeps each authority's folders for the class loader, and each test has its own data folder.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // The parent's startup runs last, after every preparation above.
        super.onCreate()
    }

    companion object {
        const val DEVICE_ID = "a1b2c3d4e5f60718"

        /** Idles the main looper until [done] holds, for work that arrives from other threads (the backend, the update check). */
        @JvmStatic
        fun idleUntil(timeoutMillis: Long = 10000, done: () -> Boolean) {
            val end = System.currentTimeMillis() + timeoutMillis
            while (true) {
                shadowOf(Looper.getMainLooper()).idle()
                // done is checked after each idle, so the work it waits on has had a chance to
                // run. On timeout the method just returns, and the caller's assertions report the
                // failure.
                if (done() || System.currentTimeMillis() > end) return
                // The pause gives other threads time to post their results. The default 10000 ms
                // allows about 500 rounds at 20 ms each, plus idling time.
                Thread.sleep(20)
            }
        }
    }
}
