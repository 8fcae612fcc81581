/*
 * Shows a remote PDF full screen for a prescription, a report or a chat message attachment, with a
 * title and a "more info" control. The static createIntent overloads put the item and a type code
 * into the extras. onCreate either shows the offline state or calls setupData. setupData copies
 * the item into the shared fields title, description, timestamp, downloadUrl and uploadedBy; chat
 * messages may first need an asynchronous lookup. Once downloadUrl is known, fetchPdf starts the
 * download. Its listener then attaches the adapter, lays out the pager and builds the info bar
 * from those fields, and onDestroy closes the adapter.
 */
package com.zentaza.doctalk.common.pdfviewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.design.widget.BottomSheetDialog;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentaza.doctalk.common.R;
import com.zentaza.doctalk.common.constants.RequestCodeConstants;
import com.zentaza.doctalk.common.core.UiStateActivity;
import com.zentaza.doctalk.common.helpers.DateTime;
import com.zentaza.doctalk.common.models.File;
import com.zentaza.doctalk.common.models.FilesModel;
import com.zentaza.doctalk.common.models.Message;
import com.zentaza.doctalk.common.models.Prescription;
import com.zentaza.doctalk.common.models.Report;
import com.zentaza.doctalk.common.rx.StorageAPI;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import es.voghdev.pdfviewpager.library.RemotePDFViewPager;
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;
import es.voghdev.pdfviewpager.library.remote.DownloadFile;

public class PDFViewerActivity extends UiStateActivity {

    /**
     * EXTRA_TYPE picks the branch of setupData that reads EXTRA_FILE, so the parcelable stored
     * under EXTRA_FILE must match the type code put next to it.
     */
    private static final String EXTRA_FILE = "file";
    private static final String EXTRA_TYPE = "fileType";
    private static final String EXTRA_UID = "uid";

    private RemotePDFViewPager pdfViewPager;
    private PDFPagerAdapter adapter;
    private TextView textTitle;
    private Button buttonMoreInfo;
    private ConstraintLayout constraintLayout;
    private LinearLayout linearLayoutInfoBar;

    /**
     * Filled by setupData and loadFileFromUid and read later by fetchPdf and initMoreInfoBar;
     * downloadUrl must be set before fetchPdf runs.
     */
    private String downloadUrl;
    private String title;
    private String description;
    private Long timestamp;
    private String uploadedBy;

    public PDFViewerActivity() {
    }

    public static Intent createIntent(Context context, Prescription prescription) {
        Intent pdfIntent = new Intent(context, PDFViewerActivity.class);
        pdfIntent.putExtra(EXTRA_FILE, prescription);
        pdfIntent.putExtra(EXTRA_TYPE, RequestCodeConstants.PRESCRIPTION);
        return pdfIntent;
    }

    public static Intent createIntent(Context context, Report report) {
        Intent pdfIntent = new Intent(context, PDFViewerActivity.class);
        pdfIntent.putExtra(EXTRA_FILE, report);
        pdfIntent.putExtra(EXTRA_TYPE, RequestCodeConstants.REPORT);
        return pdfIntent;
    }

    /**
     * Only File.REPORT goes to the report overload; every other type is handed to the prescription
     * overload with file.getPrescription().
     */
    public static Intent createIntent(Context context, File file) {
        return file.getType() == File.REPORT ? createIntent(context, file.getReport())
                : createIntent(context, file.getPrescription());
    }

    /**
     * The patient uid is needed because loadFileFromUid looks up the linked prescription or report
     * under that uid.
     */
    public static Intent createIntent(Context context, Message message, String patientUid) {
        Intent pdfIntent = new Intent(context, PDFViewerActivity.class);
        pdfIntent.putExtra(EXTRA_FILE, message);
        pdfIntent.putExtra(EXTRA_UID, patientUid);
        pdfIntent.putExtra(EXTRA_TYPE, RequestCodeConstants.FILE_FROM_CHAT);
        return pdfIntent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pdfviewer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        buttonMoreInfo = findViewById(R.id.button_more_info);
        textTitle = findViewById(R.id.text_title);
        constraintLayout = findViewById(R.id.constraint_layout_pdf);
        linearLayoutInfoBar = findViewById(R.id.linear_layout_info_bar);

        findViewById(R.id.button_back).setOnClickListener(view -> finish());
        // When offline, setupData is not called, so no extras are read and nothing is downloaded.
        if (!getConnectionDetector().isNetworkAvailable(getApplicationContext())) {
            showOffline();
        } else {
            setupData();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home item behaves like the back button.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void setupData() {
        // The loading state stays up until the download listener calls showContent; a type code
        // that matches no branch below leaves it showing and fetches nothing.
        showLoading();

        int fileType = getIntent().getExtras().getInt(EXTRA_TYPE);
        if (fileType == RequestCodeConstants.PRESCRIPTION) {
            Prescription prescription = getIntent().getParcelableExtra(EXTRA_FILE);
            // A prescribed date of 0 counts as unset, so the creation time is shown instead.
            if (prescription.getPrescribedOn() != 0L) {
                timestamp = prescription.getPrescribedOn();
            } else timestamp = prescription.getCreatedAtLong();

            // A prescription with no name uses its description as the title and clears the
            // description, so initMoreInfoBar later shows only the date on a disabled button.
            if (prescription.getName() != null) {
                title = prescription.getName();
                description = prescription.getDescription();
            } else {
                title = prescription.getDescription();
                description = "";
            }
            downloadUrl = prescription.getDownloadUrl();
            uploadedBy = prescription.getUploadedBy();
            fetchPdf();
        } else if (fileType == RequestCodeConstants.REPORT) {
            Report report = getIntent().getParcelableExtra(EXTRA_FILE);
            // As with prescriptions, a tested date of 0 falls back to the creation time.
            if (report.getTestedOn() != 0L) {
                timestamp = report.getTestedOn();
            } else timestamp = report.getCreatedAtLong();

            title = report.getName();
            description = report.getDescription();
            downloadUrl = report.getDownloadUrl();
            uploadedBy = report.getUploadedBy();
            fetchPdf();
        } else if (fileType == RequestCodeConstants.FILE_FROM_CHAT) {
            Message message = getIntent().getParcelableExtra(EXTRA_FILE);
            // The title is the message text and stays so even if loadFileFromUid later fills in
            // the other fields.
            title = message.getText();
            timestamp = message.getCreatedAtLong();

            String uid = getIntent().getStringExtra(EXTRA_UID);
            // Only a storedAt value starting with "http" is used directly as the URL;
            // loadFileFromUid may still replace it, or fetches it when no file is linked.
            if (message.getStoredAt().startsWith("http")) {
                downloadUrl = message.getStoredAt();
            }
            loadFileFromUid(message, uid);
        }
    }

    /**
     * The lookup results overwrite the timestamp and URL taken from the message; any lookup error
     * shows a toast and closes the activity without opening a PDF.
     */
    private void loadFileFromUid(Message message, String uid) {
        String type = message.getType();
        String fileUid = message.getFileUid();

        // A broadcast has no linked file. Any other message without a file uid, or of another
        // type, is fetched from its direct URL; with none, fetchPdf is never called.
        if (fileUid != null && type.equals("prescription")) {
            addCreateSubscription(FilesModel.INSTANCE.getPrescription(uid, fileUid)
                    .subscribe(prescription -> {
                        description = prescription.getDescription();
                        // Unlike setupData, the prescribed date is used here even when it is 0.
                        timestamp = prescription.getPrescribedOn();
                        downloadUrl = prescription.getDownloadUrl();
                        uploadedBy = prescription.getUploadedBy();
                        fetchPdf();
                    }, throwable -> {
                        showToast(getString(R.string.progress_error_text));
                        finish();
                    }));
        } else if (fileUid != null && type.equals("report")) {
            addCreateSubscription(FilesModel.INSTANCE.getReport(uid, fileUid)
                    .subscribe(report -> {
                        description = report.getDescription();
                        // The tested date is used here even when it is 0, without falling back to
                        // the creation time.
                        timestamp = report.getTestedOn();
                        downloadUrl = report.getDownloadUrl();
                        uploadedBy = report.getUploadedBy();
                        fetchPdf();
                    }, throwable -> {
                        showToast(getString(R.string.progress_error_text));
                        finish();
                    }));
        } else if (type.equals("broadcast")) {
            // For a broadcast, storedAt is used as a Firebase Storage path and resolved to a
            // download URL, which replaces any http URL set in setupData.
            uploadedBy = message.getSentBy();
            StorageReference storageReference = FirebaseStorage.getInstance().getReference()
                    .child(message.getStoredAt());
            addCreateSubscription(StorageAPI.INSTANCE.getDownloadUrl(storageReference, this)
                    .subscribe(uri -> {
                        downloadUrl = uri.toString();
                        fetchPdf();
                    }, throwable -> {
                        showToast(getString(R.string.progress_error_text));
                        finish();
                    }));
        } else if (downloadUrl != null) {
            fetchPdf();
        }
    }

    /**
     * Runs only from the download listener's onSuccess, after the PDF has loaded, so it reads the
     * fields as they were when fetchPdf started.
     */
    private void initMoreInfoBar() {
        textTitle.setText(title);

        // TextUtils.isEmpty treats both null and "" as empty. A chat message with no linked file
        // keeps a null description and gets the disabled, date-only button.
        if (TextUtils.isEmpty(description)) {
            DateTime dateTime = new DateTime(timestamp);
            // The date label resource is joined with " %s" and filled with the formatted
            // timestamp, giving the label followed by a space and the date.
            buttonMoreInfo.setText(String.format(getString(R.string.image_preview_info_bottom_sheet_date)
                    + " %s", dateTime.getCompleteDate()));
            // Clearing the drawables and disabling the button leaves a plain date label with
            // nothing to open.
            buttonMoreInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            buttonMoreInfo.setEnabled(false);
        } else {
            View bottomSheetView = getLayoutInflater().inflate(R.layout.layout_more_info_bottom_sheet, null);
            TextView bottomSheetTitle = bottomSheetView.findViewById(R.id.text_more_info_title);
            TextView textDescription = bottomSheetView.findViewById(R.id.text_more_info_description);
            textDescription.setText(description);
            bottomSheetTitle.setText(title);

            ImageView uploadedByDoctorBadge = bottomSheetView.findViewById(R.id.image_uploaded_by_doctor_badge);
            // This branch needs uploadedBy to be non-null. INVISIBLE hides the badge for anything
            // but "doctor" while keeping its space in the layout.
            uploadedByDoctorBadge.setVisibility(uploadedBy.equals("doctor")
                    ? View.VISIBLE : View.INVISIBLE);

            DateTime dateTime = new DateTime(timestamp);
            TextView textDate = bottomSheetView.findViewById(R.id.text_more_info_date);
            textDate.setText(String.format(getString(R.string.image_preview_info_bottom_sheet_date)
                    + " %s", dateTime.getCompleteDate()));
            buttonMoreInfo.setText(R.string.image_preview_more_info);
            buttonMoreInfo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.drawable_button_info,
                    0, 0, 0);
            buttonMoreInfo.setEnabled(true);

            // One dialog is built per call and shown again on every click of the button.
            BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(PDFViewerActivity.this);
            bottomSheetDialog.setContentView(bottomSheetView);

            buttonMoreInfo.setVisibility(View.VISIBLE);
            buttonMoreInfo.setOnClickListener(view -> bottomSheetDialog.show());
        }
    }

    @SuppressLint("ResourceType")
    private void fetchPdf() {
        // The same listener is given to both the downloader and the pager, so download results
        // reach this code through it.
        DownloadFile.Listener listener = new DownloadFile.Listener() {
            @Override
            public void onSuccess(String url, String destinationPath) {
                showContent();
                initPdfViewPager(destinationPath);
                initMoreInfoBar();
            }

            @Override
            public void onFailure(Exception e) {
                // The loading state is cleared before the toast and finish, so it does not stay up
                // while the activity closes.
                showContent();
                showToast(getString(R.string.pdf_load_error_message));
                finish();
            }

            @Override
            public void onProgressUpdate(int progress, int total) {
                // Each progress update shows the loading state again; only onSuccess or onFailure
                // replaces it with the content.
                showLoading();
            }
        };

        // new Handler() is bound to the thread running fetchPdf, which is the main thread for
        // every caller shown here.
        DownloadFile pdfDownloader = new PdfDownloaderWithShortenedPath(this, new Handler(), listener);
        // The pager is created and added to the layout before the download ends; its adapter is
        // attached only in onSuccess.
        pdfViewPager = new RemotePDFViewPager(this, pdfDownloader, downloadUrl, listener);
        // Fixed id so the view can be referenced in the ConstraintSet
        pdfViewPager.setId(100);
        constraintLayout.addView(pdfViewPager);
    }

    private void initPdfViewPager(String destinationPath) {
        // The adapter reads the PDF from the local path the download wrote to.
        adapter = new PDFPagerAdapter(PDFViewerActivity.this, destinationPath);
        pdfViewPager.setAdapter(adapter);

        ConstraintSet constraintSet = new ConstraintSet();
        // Cloning the layout's current constraints keeps those of the other children when the new
        // set is applied.
        constraintSet.clone(constraintLayout);
        constraintSet.connect(pdfViewPager.getId(), ConstraintSet.LEFT,
                ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.connect(pdfViewPager.getId(), ConstraintSet.RIGHT,
                ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet.connect(pdfViewPager.getId(), ConstraintSet.TOP,
                ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        // The pager's bottom is tied to the bottom of the info bar, so the pager spans from the
        // top of the parent down to that edge.
        constraintSet.connect(pdfViewPager.getId(), ConstraintSet.BOTTOM,
                linearLayoutInfoBar.getId(), ConstraintSet.BOTTOM, 0);
        // A height of 0 means match-constraint, so the height comes from the top and bottom
        // connections.
        constraintSet.constrainHeight(pdfViewPager.getId(), 0);
        constraintSet.applyTo(constraintLayout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is still null if the PDF never loaded, for example when offline, after a
        // failed download or when closed during loading.
        if (adapter != null) {
            adapter.close();
        }
    }
}
