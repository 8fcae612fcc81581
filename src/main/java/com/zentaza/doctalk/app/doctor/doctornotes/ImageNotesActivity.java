/*
 * Shows a patient's image notes in a pager and starts uploads of new or replacement pages. The add
 * and replace buttons open a picker for camera, gallery or file. onActivityResult turns the choice
 * into a URI, and startUpload hands it, with the page rank and replace key, to a foreground
 * service. Upload progress and its outcome come back as bus events, which update a status line and
 * a progress bar. Refilled data lets the pager return to the remembered page. The uploading flag,
 * set by every status change, keeps both buttons disabled until the upload ends.
 */
package com.zentaza.doctalk.app.doctor.doctornotes;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zentaza.doctalk.app.doctor.R;
import com.zentaza.doctalk.app.doctor.analytics.AnalyticsManager;
import com.zentaza.doctalk.common.analytics.ErrorLogger;
import com.zentaza.doctalk.common.bottomsheetpicker.BottomSheetModel;
import com.zentaza.doctalk.common.bottomsheetpicker.BottomSheetPicker;
import com.zentaza.doctalk.common.core.BaseActivity;
import com.zentaza.doctalk.common.rx.RxBus;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

import kotlin.Unit;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The patient's pages of image notes, highest page first. A new page, or one replacing the page
 * shown, is uploaded by AddNoteService, whose progress arrives on the RxBus.
 */
public class ImageNotesActivity
    extends BaseActivity {

    /**
     * Request codes tell onActivityResult which picker option returned.
     */
    private static final int REQUEST_CODE_CAMERA = 1;

    private static final int REQUEST_CODE_GALLERY = 2;

    private static final int REQUEST_CODE_FILE = 3;

    private String patientName;

    private String patientUid;

    /**
     * The pager returns to this page each time the notes reload.
     */
    private int currentPage;

    /**
     * The page to be replaced by the next upload, or null when it adds a page.
     */
    private DoctorNote replacedNote;

    /**
     * Where the camera app writes its picture; it is read back when the camera result arrives.
     */
    private File photoFile;

    /**
     * True from the start of an upload until its success or failure event; while true, both
     * buttons are disabled.
     */
    private boolean uploading;

    private DoctorNotesAdapter adapter;

    private ViewPager viewPager;

    private BottomSheetPicker picker;

    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_notes);
        patientName = getIntent().getStringExtra("patientName");
        patientUid = getIntent().getStringExtra("patientUid");
        // Taken from the launching intent, defaulting to the first page.
        currentPage = getIntent().getIntExtra(AddNoteService.EXTRA_CURRENT_PAGE, 0);
        setTitle(patientName);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        adapter = new DoctorNotesAdapter(getSupportFragmentManager(), this, getUid(), patientUid);
        viewPager = findViewById(R.id.view_pager_notes);
        viewPager.setAdapter(adapter);

        findViewById(R.id.button_add_note_page).setOnClickListener(view -> pickPage(null));
        // The page replaced is whichever page the pager shows when the button is pressed.
        findViewById(R.id.button_replace_note_page).setOnClickListener(
                view -> pickPage(adapter.getDoctorNote(viewPager.getCurrentItem())));

        // Observed on the next main loop pass, so a DataInsertedEvent finds the adapter refilled.
        addCreateSubscription(RxBus.INSTANCE.toObserverable()
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(this::onEvent));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // AddNoteService keeps its state in the default preferences: the app was removed during an
        // upload, or an upload is still running.
        if (sharedPreferences.getBoolean(AddNoteService.SP_NOTE_APP_KILLED, false)) {
            // The failed state is checked first, so it wins if both flags are set. When neither is
            // set, the status line is left as it is.
            showUploadState(getString(R.string.image_notes_upload_failed), false, 0);
        } else if (AddNoteService.SP_NOTE_UPLOAD_ACTIVE.equals(sharedPreferences.getString(
                AddNoteService.SP_NOTE_UPLOAD_ACTIVE, AddNoteService.SP_NOTE_UPLOAD_INACTIVE))) {
            showUploadState(getString(R.string.image_notes_uploading), true, 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.cleanUp();
    }

    private void onEvent(Object event) {
        // Events of any other type are ignored.
        if (event instanceof ProgressEvent) {
            int progress = ((ProgressEvent) event).getProgress();
            // The same percentage feeds both the status text and the bar.
            showUploadState(getString(R.string.image_notes_upload_progress, progress), true, progress);
        } else if (event instanceof SuccessEvent) {
            showUploadState(getString(R.string.image_notes_upload_complete), false, 0);
        } else if (event instanceof FailureEvent) {
            showUploadState(getString(R.string.image_notes_upload_failed), false, 0);
        } else if (event instanceof DataInsertedEvent) {
            findViewById(R.id.text_notes_empty).setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            // Out-of-range pages are skipped: with currentPage 3 and only two pages, the pager
            // stays where it is.
            if (currentPage < adapter.getCount()) {
                viewPager.setCurrentItem(currentPage, false);
            }
            // The page count may have changed, so the replace button is checked again.
            enableButtons();
        }
    }

    private void showUploadState(String status, boolean uploading, int progress) {
        this.uploading = uploading;
        TextView statusText = findViewById(R.id.text_notes_upload_status);
        statusText.setText(status);
        // Once shown, the status line stays visible even after success or failure; only the bar is
        // hidden.
        statusText.setVisibility(View.VISIBLE);
        ProgressBar progressBar = findViewById(R.id.progress_bar_notes_upload);
        progressBar.setProgress(progress);
        progressBar.setVisibility(uploading ? View.VISIBLE : View.GONE);
        enableButtons();
    }

    /**
     * One upload at a time; only a shown page can be replaced.
     */
    private void enableButtons() {
        findViewById(R.id.button_add_note_page).setEnabled(!uploading);
        findViewById(R.id.button_replace_note_page).setEnabled(!uploading && adapter.getCount() > 0);
    }

    private void pickPage(DoctorNote noteToReplace) {
        AnalyticsManager.client.logEvent(AnalyticsManager.EventType.PATIENT_ADD_IMAGE_NOTES_CLICKED,
                                         Collections.singletonMap("patientUid", patientUid));
        // Stored before the picker opens, so that startUpload, reached after the picked result
        // returns, knows whether to add or replace.
        replacedNote = noteToReplace;
        // Built on first use and reused, so the option list is set up only once.
        if (picker == null) {
            picker = new BottomSheetPicker(this);
            picker.setHeading(R.string.image_notes_picker_heading);
            picker.initBottomSheetModels(Arrays.asList(
                    new BottomSheetModel(R.color.image_notes_picker_text, R.string.image_notes_camera,
                                         R.drawable.drawable_image_notes_camera),
                    new BottomSheetModel(R.color.image_notes_picker_text, R.string.image_notes_gallery,
                                         R.drawable.drawable_image_notes_gallery),
                    new BottomSheetModel(R.color.image_notes_picker_text, R.string.image_notes_file,
                                         R.drawable.drawable_image_notes_file)), model -> {
                // The options are told apart by their text resource.
                if (model.getButtonTextRes() == R.string.image_notes_camera) {
                    openCamera();
                } else if (model.getButtonTextRes() == R.string.image_notes_gallery) {
                    startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                                           REQUEST_CODE_GALLERY);
                } else {
                    // ACTION_GET_CONTENT with the openable category limits the choice to image
                    // content that can be opened as a stream.
                    startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                                                                               .addCategory(Intent.CATEGORY_OPENABLE),
                                           REQUEST_CODE_FILE);
                }
                picker.dismissBottomSheet();
                // The callback is a Kotlin function type, so the Java lambda must return Unit.
                return Unit.INSTANCE;
            });
        }
        picker.showBottomSheet();
    }

    private void openCamera() {
        try {
            // A fresh empty file in the app's cache for each photo.
            photoFile = File.createTempFile("JPEG_note_", ".jpg", getCacheDir());
        } catch (IOException e) {
            // If the file cannot be created, the camera is not opened and the user sees the
            // failure message.
            ErrorLogger.client.logCrash(e);
            showToast(getString(R.string.image_notes_upload_failed));
            return;
        }
        // getUriForFile needs this authority to match a FileProvider declared in the manifest, and
        // the file to lie under one of its configured paths.
        Uri photoUri = FileProvider.getUriForFile(this, "com.zentaza.doctalk.app.doctor.provider", photoFile);
        // The grant flags let the camera app write the photo to the provider URI.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick starts nothing, and replacedNote keeps its value until the
        // next pick sets it.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CODE_CAMERA) {
            // The picture is in photoFile, not in the returned intent.
            startUpload(Uri.fromFile(photoFile), "image/jpeg", false);
        } else if (data != null && data.getData() != null) {
            // A gallery picture is compressed to a JPEG; a file is uploaded as it is.
            if (requestCode == REQUEST_CODE_GALLERY) {
                startUpload(data.getData(), "image/jpeg", false);
            } else if (requestCode == REQUEST_CODE_FILE) {
                // The file's type comes from the content resolver and is null when that type is
                // unknown.
                startUpload(data.getData(), getContentResolver().getType(data.getData()), true);
            }
        }
    }

    /**
     * A new page ranks above the highest one; a replacement keeps the replaced page's key and rank.
     */
    private void startUpload(Uri uri,
                             String mimeType,
                             boolean isFile) {
        // The read-grant flag passes access to the picked URI on to the service.
        Intent intent = new Intent(this, AddNoteService.class)
                .setAction(AddNoteService.ACTION_UPLOAD)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                .putExtra(AddNoteService.EXTRA_URI, uri)
                .putExtra(AddNoteService.EXTRA_MIMETYPE, mimeType)
                .putExtra(AddNoteService.EXTRA_PATIENT_UID, patientUid)
                .putExtra(AddNoteService.EXTRA_PATIENT_NAME, patientName)
                .putExtra(AddNoteService.EXTRA_DOCTOR_UID, getUid())
                .putExtra(AddNoteService.EXTRA_IS_FILE, isFile);
        if (replacedNote == null) {
            // Pages are shown highest rank first, so a new page becomes page 0.
            currentPage = 0;
            // Page 0 holds the highest rank: if it is 7, the new page gets 8. With no pages, the
            // new page gets 1.
            long highestRank = adapter.getCount() > 0 ? adapter.getDoctorNote(0).getPageRank() : 0;
            // 'add' in place of a note key marks a new page rather than a replacement.
            intent.putExtra(AddNoteService.EXTRA_PAGE_RANK, (int) highestRank + 1)
                  .putExtra(AddNoteService.EXTRA_REPLACE_NOTE_UID, "add");
        } else {
            // A replacement keeps the pager on the page being replaced.
            currentPage = viewPager.getCurrentItem();
            intent.putExtra(AddNoteService.EXTRA_PAGE_RANK, replacedNote.getPageRank().intValue())
                  .putExtra(AddNoteService.EXTRA_REPLACE_NOTE_UID, replacedNote.getKey());
        }
        intent.putExtra(AddNoteService.EXTRA_CURRENT_PAGE, currentPage);
        // Starts the service as a foreground service on platform versions that require it, and as
        // a plain service before them.
        ContextCompat.startForegroundService(this, intent);
        // The buttons are disabled at once, before the service reports anything.
        showUploadState(getString(R.string.image_notes_uploading), true, 0);
    }
}
