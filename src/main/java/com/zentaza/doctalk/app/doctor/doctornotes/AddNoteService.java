/*
 * Uploads a note file to Firebase Storage for each upload intent, shows its progress in a
 * notification and over RxBus, and records the note's storage path and download URL in the
 * database once progress reaches 100. onStartCommand builds the upload through createUploadTask
 * and attaches progress, success and failure listeners. onSuccess and onError each end one upload.
 * A counter goes up for each upload command and down for each finished upload, and the service
 * stops when it reaches zero. A string stored under SP_NOTE_UPLOAD_ACTIVE in shared preferences
 * marks whether an upload is running, and the progress listener checks it before it posts
 * anything.
 */
package com.zentaza.doctalk.app.doctor.doctornotes;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.crashlytics.android.Crashlytics;
import com.zentaza.doctalk.app.doctor.DoctorApplication;
import com.zentaza.doctalk.app.doctor.R;
import com.zentaza.doctalk.common.analytics.ErrorLogger;
import com.zentaza.doctalk.common.firebase.FirebaseBranch;
import com.zentaza.doctalk.common.firebase.StorageLocation;
import com.zentaza.doctalk.common.helpers.ImageUtils;
import com.zentaza.doctalk.common.helpers.RandomUUIDGenerator;
import com.zentaza.doctalk.common.rx.DatabaseAPI;
import com.zentaza.doctalk.common.rx.RxBus;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import rx.subscriptions.CompositeSubscription;

public class AddNoteService
    extends Service {

    public static final String ACTION_UPLOAD = "actionUpload";

    public static final String EXTRA_URI = "extraUri";

    public static final String EXTRA_MIMETYPE = "extraMimeType";

    public static final String EXTRA_PATIENT_UID = "extraPatientUid";

    public static final String EXTRA_PATIENT_NAME = "extraPatientName";

    public static final String EXTRA_DOCTOR_UID = "extraDoctorUid";

    public static final String EXTRA_PAGE_RANK = "extraPageRank";

    public static final String EXTRA_REPLACE_NOTE_UID = "extraReplaceNoteUid";

    public static final String EXTRA_CURRENT_PAGE = "extraCurrentPage";

    public static final String EXTRA_IS_FILE = "extraIsFile";

    /**
     * This is a value, not a key: setUploadState stores it or SP_NOTE_UPLOAD_ACTIVE under the
     * SP_NOTE_UPLOAD_ACTIVE key.
     */
    public static final String SP_NOTE_UPLOAD_INACTIVE = "spNoteUploadInactive";

    /**
     * Boolean preference key that onTaskRemoved sets to true and onDestroy sets back to false.
     */
    public static final String SP_NOTE_APP_KILLED = "spNoteAppKilled";

    /**
     * Serves both as the preference key for the upload state and as the value that marks the state
     * active.
     */
    public static final String SP_NOTE_UPLOAD_ACTIVE = "spNoteUploadActive";

    /**
     * Holds the database-write subscriptions started from the progress listener; onDestroy
     * unsubscribes them.
     */
    private CompositeSubscription compositeSubscription;

    private RxBus rxBus;

    private NotificationCompat.Builder builder;

    /**
     * onCreate replaces this with the current time cut to an int, so the foreground notification
     * and every later update from this instance share one id.
     */
    int notificationId = 1;

    private SharedPreferences sharedPreferences;

    private NotificationManagerCompat notificationManager;

    /**
     * Holds only the task from the latest command, so onDestroy can cancel only that one.
     */
    private UploadTask uploadTask;

    /**
     * Counts uploads that have started but not finished; only the synchronized changeNumberOfTasks
     * changes it.
     */
    private int mNumTasks = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        compositeSubscription = new CompositeSubscription();
        rxBus = RxBus.INSTANCE;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        notificationManager = NotificationManagerCompat.from(this);
        notificationId = (int) System.currentTimeMillis();
        // This one builder is reused for every notification the instance posts, so a title, text
        // or flag set earlier carries into later updates unless it is set again.
        builder = new NotificationCompat.Builder(this, getString(R.string.messages_notification_channel_id));
        builder.setContentTitle("Starting Upload");
        // On Android O and later the service goes to the foreground at once with the starting
        // title; on earlier versions it stays a plain started service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(notificationId, builder.build());
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends pending database writes; after unsubscribe the composite unsubscribes at once
        // anything added to it.
        compositeSubscription.unsubscribe();
        // Stop upload when task is killed
        if (uploadTask != null && !uploadTask.isCanceled()) {
            uploadTask.cancel();
            // A task that had already completed keeps its last notification; only an unfinished
            // task is shown as cancelled.
            if (!uploadTask.isComplete()) {
                builder.setContentText("Cancelled")
                       .setProgress(0, 0, false)
                       .setAutoCancel(true);
                notificationManager.notify(notificationId, builder.build());
            }
        }
        // Mark the upload inactive
        setUploadState(SP_NOTE_UPLOAD_INACTIVE);
        // Clears the flag that onTaskRemoved may have raised.
        setAppKilled(false);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind; work arrives only through onStartCommand.
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Called when the user removes the app's task: the notification switches to a retry
        // message and the app-killed flag is raised, while the upload task itself is not touched
        // here.
        builder.setContentText("Failed. Press to retry.")
               .setProgress(0, 0, false);
        notificationManager.notify(notificationId, builder.build());
        setAppKilled(true);
    }

    @Override
    public int onStartCommand(Intent intent,
                              int flags,
                              int startId) {
        // An intent with any other action does nothing and does not raise the task counter, but it
        // still returns START_REDELIVER_INTENT.
        if (ACTION_UPLOAD.equals(intent.getAction())) {
            String mimeType = intent.getStringExtra(EXTRA_MIMETYPE);
            final String patientUid = intent.getStringExtra(EXTRA_PATIENT_UID);
            final String patientName = intent.getStringExtra(EXTRA_PATIENT_NAME);
            String doctorUid = intent.getStringExtra(EXTRA_DOCTOR_UID);
            // Int extras that are missing default to 0.
            final int pageRank = intent.getIntExtra(EXTRA_PAGE_RANK, 0);
            String replaceNoteUid = intent.getStringExtra(EXTRA_REPLACE_NOTE_UID);
            int currentPage = intent.getIntExtra(EXTRA_CURRENT_PAGE, 0);
            Uri uploadUri = intent.getParcelableExtra(EXTRA_URI);
            boolean isFile = intent.getBooleanExtra(EXTRA_IS_FILE, false);

            // The string "add" requests a new note with a fresh random id. Any other value is
            // taken as the id of the note to overwrite. If the system redelivers an "add" intent,
            // the code draws another new id.
            final String noteUid = replaceNoteUid.equals("add") ? RandomUUIDGenerator.INSTANCE.getNewUniqueIdentifier() :
                    replaceNoteUid;

            // Path: the notes storage location, then doctor uid, patient uid and note uid.
            // Uploading to an existing note id overwrites that object.
            final StorageReference notesReference = FirebaseStorage.getInstance()
                                                                   .getReference()
                                                                   .child(StorageLocation.NOTES.getSimpleName())
                                                                   .child(doctorUid)
                                                                   .child(patientUid)
                                                                   .child(noteUid);

            uploadTask = createUploadTask(notesReference,
                                          mimeType,
                                          uploadUri,
                                          isFile);

            // The active state is stored before the first progress event, so the listener's check
            // passes from the start.
            setUploadState(SP_NOTE_UPLOAD_ACTIVE);
            // Indicate upload is starting
            taskStarted();
            // The file could not be read: nothing is uploaded and the upload is reported failed.
            if (uploadTask == null) {
                // onError lowers the counter that was just raised, so if no other upload is
                // running the service stops.
                onError();
                return START_REDELIVER_INTENT;
            }

            // Tapping the notification opens the notes screen for this patient at the page given
            // in the intent.
            final PendingIntent pendingIntent = createPendingIntent(patientUid,
                                                                    patientName,
                                                                    currentPage);

            // Only the first word of the patient name is shown, so "First Last" becomes "First".
            // Ongoing stops the user from swiping the notification away during the upload, and the
            // bar starts at 0 of 100.
            builder.setContentTitle("Uploading note for " + patientName.split(" ")[0])
                   .setContentText("In progress")
                   .setSmallIcon(getNotificationIcon())
                   .setContentIntent(pendingIntent)
                   .setOngoing(true)
                   .setAutoCancel(true)
                   .setProgress(100, 0, false);

            uploadTask.addOnProgressListener(taskSnapshot -> {
                // Bytes sent as a truncated percentage: 512 of 2048 bytes gives 25, and 2047 of
                // 2048 gives 99, so 100 appears only once every byte has been sent.
                int progress = (int) (100.0 * ((double) taskSnapshot.getBytesTransferred() / taskSnapshot.getTotalByteCount()));
                // Don't send notifications if the upload has been canceled by user.
                if (!sharedPreferences.getString(SP_NOTE_UPLOAD_ACTIVE, SP_NOTE_UPLOAD_INACTIVE)
                        .equals(SP_NOTE_UPLOAD_INACTIVE)) {
                    builder.setProgress(100, progress, false)

                           .setContentText(progress + "/100");
                    notificationManager.notify(notificationId, builder.build());
                    // Events go out only while RxBus has observers; with none, progress shows only
                    // in the notification.
                    if (rxBus.hasObservers()) {
                        rxBus.send(new ProgressEvent(progress));
                    }
                }
                // The database record is written from the progress listener when progress reaches
                // 100, not from the success listener.
                if (progress == 100) {
                    // When replacing a note, named fields are updated on the existing record at
                    // noteUid, and createdAt is set to the server-timestamp placeholder.
                    if (!replaceNoteUid.equals("add")) {
                        // Save note location
                        DatabaseReference replaceNoteLocationRef = DoctorApplication.getFirebaseRootReference()
                                                                                    .child(
                                                                                            FirebaseBranch.DOCTOR_NOTES.getSimpleName())
                                                                                    .child(doctorUid)
                                                                                    .child(patientUid)
                                                                                    .child(noteUid);
                        // Nothing is recorded unless both the download URL and the upload session
                        // URI are present.
                        if (taskSnapshot.getDownloadUrl() != null && taskSnapshot.getUploadSessionUri() != null) {
                            Map<String, Object> noteValues = new HashMap<>();
                            noteValues.put("storedAt", notesReference.getPath());
                            noteValues.put("downloadUrl", taskSnapshot.getDownloadUrl().toString());
                            noteValues.put("createdAt", ServerValue.TIMESTAMP);
                            noteValues.put("pageRank", pageRank);
                            noteValues.put("mimeType", mimeType);
                            compositeSubscription.add(DatabaseAPI.INSTANCE
                                    .updateChildrenLocal(replaceNoteLocationRef, noteValues)
                                    .subscribe());
                        }
                    } else {
                        // Save note location
                        DatabaseReference noteLocationReference = FirebaseDatabase.getInstance()
                                .getReference()
                                .child(FirebaseBranch.DOCTOR_NOTES.getSimpleName())
                                .child(doctorUid)
                                .child(patientUid);

                        // For a new note, pushAndSetValueRemote receives the patient node, not a
                        // path ending in noteUid, which names only the storage object.
                        if (taskSnapshot.getDownloadUrl() != null && taskSnapshot.getUploadSessionUri() != null) {
                            // The 0 passed for createdAt is not what gets stored: when Firebase
                            // serializes the object, DoctorNote.getCreatedAt supplies the
                            // server-timestamp placeholder.
                            DoctorNote doctorNote = new DoctorNote(
                                    notesReference.getPath(),
                                    taskSnapshot.getDownloadUrl().toString(),
                                    0L,
                                    (long) pageRank,
                                    mimeType
                            );

                            compositeSubscription.add(DatabaseAPI.INSTANCE.pushAndSetValueRemote(noteLocationReference,
                                                                                                 doctorNote)
                                                                          .subscribe());
                        }
                    }
                }
            }).addOnSuccessListener(taskSnapshot -> onSuccess(patientName))
              .addOnFailureListener(throwable -> onError());
        }
        // Redeliver the intent if the system kills the service
        return START_REDELIVER_INTENT;
    }

    /**
     * Mirrors onSuccess but leaves the notification as it is.
     */
    private void onError() {
        taskCompleted();
        // Storing the inactive state also makes the progress listener skip any later events.
        setUploadState(SP_NOTE_UPLOAD_INACTIVE);
        if (rxBus.hasObservers()) {
            rxBus.send(new FailureEvent());
        }
    }

    /**
     * Decrements the task count (the service stops once no upload is left), clears the active flag
     * and notifies observers. It then replaces the progress notification with a dismissible
     * completion message.
     */
    private void onSuccess(String patientName) {
        taskCompleted();
        setUploadState(SP_NOTE_UPLOAD_INACTIVE);
        if (rxBus.hasObservers()) {
            rxBus.send(new SuccessEvent());
        }
        // The shared builder is reused: the title is replaced, a maximum of 0 removes the bar, and
        // auto-cancel lets a tap dismiss the notification.
        builder.setContentTitle(patientName.split(" ")[0] + "'s Note")
               .setContentText("Upload complete")
               .setProgress(0, 0, false)
               .setAutoCancel(true);
        notificationManager.notify(notificationId, builder.build());
    }

    private PendingIntent createPendingIntent(String patientUid,
                                              String patientName,
                                              int currentPage) {
        Intent notificationIntent = new Intent(this, ImageNotesActivity.class);
        notificationIntent.putExtra("patientName", patientName);
        notificationIntent.putExtra("patientUid", patientUid);
        // This key matches the value of EXTRA_CURRENT_PAGE, so the screen can read it with that
        // constant.
        notificationIntent.putExtra("extraCurrentPage", currentPage);
        // A time-based request code gives each upload its own PendingIntent. FLAG_CANCEL_CURRENT
        // drops any earlier intent with the same code, so the extras are current.
        int requestID = (int) System.currentTimeMillis();
        int notificationFlags = PendingIntent.FLAG_CANCEL_CURRENT;
        return PendingIntent.getActivity(this, requestID, notificationIntent, notificationFlags);
    }

    /**
     * Images are compressed before upload; other files are sent as raw bytes. If reading a file
     * fails, the error is logged and null is returned.
     */
    @Nullable
    private UploadTask createUploadTask(StorageReference notesReference,
                                        String mimeType,
                                        Uri uploadUri,
                                        boolean isFile) {
        // The MIME type from the intent becomes the content type of the stored object.
        StorageMetadata metadata = new StorageMetadata.Builder()
                .setContentType(mimeType)
                .build();

        byte[] fileBytes = new byte[0];
        // When isFile is false, the URI is treated as an image: its string form goes to ImageUtils
        // for compression, and the compressed bytes are uploaded.
        if (!isFile) {
            // Compress image and get binary stream of image
            ByteArrayOutputStream compressedImage = ImageUtils.INSTANCE.compressImage(
                    uploadUri.toString(),
                    getApplicationContext());
            // Get byte array of the image
            fileBytes = compressedImage.toByteArray();
        } else {
            // Try-with-resources closes the stream whether reading succeeds or throws.
            try (InputStream iStream = getContentResolver().openInputStream(uploadUri)) {
                fileBytes = getBytes(iStream);
            } catch (IOException e) {
                // The error goes to both crash reporters before null tells onStartCommand that the
                // upload failed.
                Crashlytics.log(e.getMessage());
                ErrorLogger.client.logCrash(e);
                return null;
            }
        }

        // Upload image to Firebase
        return notesReference.putBytes(fileBytes, metadata);
    }

    /**
     * Copies the whole stream in reads of up to 1024 bytes, so a 2500-byte stream might arrive as
     * 1024, 1024 and 452. An empty stream gives an empty array, and the caller closes the stream.
     */
    private byte[] getBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int buffSize = 1024;
        byte[] buff = new byte[buffSize];
        int len;
        while ((len = inputStream.read(buff)) != -1) {
            byteBuffer.write(buff, 0, len);
        }
        return byteBuffer.toByteArray();
    }

    /**
     * apply writes to disk in the background, but later reads through the same SharedPreferences
     * see the new value at once, as the progress listener needs.
     */
    private void setUploadState(String uploadState) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SP_NOTE_UPLOAD_ACTIVE, uploadState);
        editor.apply();
    }

    /**
     * Uses the same background apply for the boolean app-killed flag.
     */
    private void setAppKilled(boolean isAppKilled) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(SP_NOTE_APP_KILLED, isAppKilled);
        editor.apply();
    }

    private void taskStarted() {
        changeNumberOfTasks(1);
    }

    private void taskCompleted() {
        changeNumberOfTasks(-1);
    }

    /**
     * Two uploads raise the count to 2, and it falls to 1 and then to 0 as they finish; only at 0
     * or below does stopSelf run.
     */
    private synchronized void changeNumberOfTasks(int delta) {
        mNumTasks += delta;

        // If there are no tasks left, destroy the service
        if (mNumTasks <= 0) {
            stopSelf();
        }
    }

    private int getNotificationIcon() {
        return R.drawable.ic_launcher_transparent;
    }

}
