/*
 * Sets up app-wide services once per process when the doctor app starts, unless the process is the
 * LeakCanary analyzer. onCreate runs the private init helpers in a fixed order: LeakCanary, the
 * static instance, Realtime Database, Firestore, the job manager, analytics and crash logging,
 * ThreeTenABP, Gandalf and the notification channels. Other code reads the two static fields
 * through getInstance and getFirebaseRootReference, so these return values only after onCreate has
 * passed the analyzer check.
 */
package com.zentaza.doctalk.app.doctor;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.evernote.android.job.JobManager;
import com.zentaza.doctalk.app.doctor.analytics.AnalyticsManager;
import com.zentaza.doctalk.app.doctor.jobscheduler.JobScheduler;
import com.zentaza.doctalk.common.analytics.ErrorLogger;
import com.zentaza.doctalk.common.core.UserType;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.jakewharton.threetenabp.AndroidThreeTen;
import com.squareup.leakcanary.LeakCanary;

import io.fabric.sdk.android.Fabric;
import io.github.btkelly.gandalf.Gandalf;

public class DoctorApplication extends MultiDexApplication {

    private static DoctorApplication instance;
    private static DatabaseReference firebaseRootReference;

    @NonNull
    public static DoctorApplication getInstance() {
        return instance;
    }

    @NonNull
    public static DatabaseReference getFirebaseRootReference() {
        return firebaseRootReference;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //If activity is triggered by LeakCanary then skip set up
        if (LeakCanary.isInAnalyzerProcess(this)) {
            // In the analyzer process none of the later setup runs, so instance and
            // firebaseRootReference stay null there.
            return;
        }
        initLeakCanary();
        instance = this;
        // Firebase Realtime Database accepts setPersistenceEnabled only before the database is
        // first used, so this runs before any other code touches it.
        initFirebase();
        // Firestore settings must likewise be applied before any other Firestore call on that
        // instance.
        initFirestore();
        // JobManager.create must run in Application.onCreate before any job is scheduled;
        // JobScheduler then maps job tags to jobs.
        initJobManager();
        initLoggers();
        initThreeTenAbp();
        initGandalf();
        initNotificationChannels();
    }

    private void initNotificationChannels() {
        // Notification channels exist only from API 26 (O), so older devices skip this and post
        // without channels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    getString(R.string.messages_notification_channel_id),
                    getString(R.string.messages_notification_channel_name), NotificationManager.IMPORTANCE_HIGH);
            NotificationChannel detectNotifChannel = new NotificationChannel(
                    getString(R.string.detect_notification_channel_id),
                    getString(R.string.detect_notification_channel_name), NotificationManager.IMPORTANCE_HIGH
            );
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
            notificationManager.createNotificationChannel(detectNotifChannel);
        }
    }

    private void initGandalf() {
        // Gandalf checks for required or optional app updates by reading the bootstrap file at the
        // URL held in the app_update_url string resource.
        new Gandalf.Installer()
                .setContext(this)
                .setPackageName("com.zentaza.doctalk.app.doctor")
                .setBootstrapUrl(getString(R.string.app_update_url))
                .install();
    }

    private void initJobManager() {
        JobManager.create(this).addJobCreator(new JobScheduler());
    }

    private void initThreeTenAbp() {
        // Loads the time-zone database that ThreeTenABP's java.time backport needs before any
        // zoned date is built.
        AndroidThreeTen.init(this);
    }

    private void initLoggers() {
        if (!"release".contains("prod")) {
            //For AnalyticsManager
            AnalyticsManager.client.initializeAnalytics(this);
            //For common AnalyticsManager
            com.zentaza.doctalk.common.analytics.AnalyticsManager.client.initializeAnalytics(this, UserType.DOCTOR);
            //For Error Logger
            ErrorLogger.client.initialize(this);

            Crashlytics crashlyticsKit = new Crashlytics.Builder()
                    .core(new CrashlyticsCore.Builder()
                            .build())
                    .build();
            // Initialize Fabric with crashlytics.
            Fabric.with(this, crashlyticsKit);
        }
    }

    private void initLeakCanary() {
        LeakCanary.install(this);
    }

    // Initialize Firebase
    private void initFirebase() {
        // Keeps a local disk cache so reads and queued writes work while offline.
        FirebaseDatabase.getInstance().setPersistenceEnabled(true);
        // Saved once so callers such as DetailsModel build their paths from the database root
        // without looking the instance up again.
        firebaseRootReference = FirebaseDatabase.getInstance().getReference();
    }

    private void initFirestore() {
        FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder()
                .setPersistenceEnabled(true)
                .build();
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        firestore.setFirestoreSettings(settings);
    }

}
