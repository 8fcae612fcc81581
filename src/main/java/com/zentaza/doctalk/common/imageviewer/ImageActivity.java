/*
 * Shows one prescription, report or chat-message image full screen. A createIntent overload puts
 * the object and a type code into the intent. initialiseViews reads them back and copies title,
 * date, description, uploader and image location into fields. Only then does it call setupUi,
 * initMoreInfoBar and fetchImage, which read those fields. A message may first load its linked
 * prescription or report asynchronously before those three run. If the image fails to load, an
 * error view appears, and tapping it repeats the whole initialisation.
 */
package com.zentaza.doctalk.common.imageviewer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentaza.doctalk.common.R;
import com.zentaza.doctalk.common.constants.RequestCodeConstants;
import com.zentaza.doctalk.common.extensions.ui.UiExtensions;
import com.zentaza.doctalk.common.helpers.DateTime;
import com.zentaza.doctalk.common.models.File;
import com.zentaza.doctalk.common.models.FilesModel;
import com.zentaza.doctalk.common.models.Message;
import com.zentaza.doctalk.common.models.Prescription;
import com.zentaza.doctalk.common.models.Report;

import rx.Observable;

public class ImageActivity extends BaseImageActivity {

    /**
     * Intent extra keys that the createIntent overloads write and initialiseViews reads. EXTRA_UID
     * is set only for chat messages.
     */
    protected static final String EXTRA_FILE = "file";
    protected static final String EXTRA_TYPE = "fileType";
    protected static final String EXTRA_UID = "uid";
    /**
     * Set by initialiseViews and loadFileFromUid before the UI helpers run. storedAt is a storage
     * path and downloadUrl a full URL. fetchImage uses storedAt when it is set, otherwise
     * downloadUrl.
     */
    private String downloadUrl;
    private String storedAt;
    private String uploadedBy;
    private String title;
    private Long timestamp;
    private String description;

    public static Intent createIntent(Context context, Prescription prescription) {
        Intent intent = new Intent(context, ImageActivity.class);
        intent.putExtra(EXTRA_FILE, prescription);
        intent.putExtra(EXTRA_TYPE, RequestCodeConstants.PRESCRIPTION);
        return intent;
    }

    public static Intent createIntent(Context context, Report report) {
        Intent intent = new Intent(context, ImageActivity.class);
        intent.putExtra(EXTRA_FILE, report);
        intent.putExtra(EXTRA_TYPE, RequestCodeConstants.REPORT);
        return intent;
    }

    /**
     * Any File whose type is not PRESCRIPTION is opened as a report.
     */
    public static Intent createIntent(Context context, File file) {
        if (file.getType() == File.PRESCRIPTION) {
            return createIntent(context, file.getPrescription());
        } else
            return createIntent(context, file.getReport());
    }

    /**
     * uid is the key, together with the message's file uid, under which FilesModel looks up the
     * linked prescription or report.
     */
    public static Intent createIntent(Context context, Message message, String uid) {
        Intent intent = new Intent(context, ImageActivity.class);
        intent.putExtra(EXTRA_FILE, message);
        intent.putExtra(EXTRA_UID, uid);
        intent.putExtra(EXTRA_TYPE, RequestCodeConstants.FILE_FROM_CHAT);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialiseViews();
    }

    /**
     * Helper to initialise views
     */
    private void initialiseViews() {

        // Loading stays on screen until fetchImage delivers a bitmap or fails, or until
        // loadFileFromUid closes the activity.
        showLoading(R.color.dark_grey);

        //Extract type of object we need to show (Prescription/Message/Report)
        int type = getIntent().getExtras().getInt(EXTRA_TYPE);

        if (type == RequestCodeConstants.PRESCRIPTION) {
            Prescription prescription = getIntent().getParcelableExtra(EXTRA_FILE);
            timestamp = prescription.getPrescribedOn();
            // For a prescription without a name, the description becomes the title and the
            // description is cleared. For example, a null name and a description of "Antibiotics"
            // gives the title "Antibiotics", and the more-info button then shows only the date.
            if (prescription.getName() != null) {
                title = prescription.getName();
                description = prescription.getDescription();
            } else {
                title = prescription.getDescription();
                description = "";
            }
            downloadUrl = prescription.getDownloadUrl();
            storedAt = prescription.getStoredAt();
            uploadedBy = prescription.getUploadedBy();
            setupUi();
            initMoreInfoBar();
            fetchImage();
        } else if (type == RequestCodeConstants.REPORT) {
            Report report = getIntent().getParcelableExtra(EXTRA_FILE);
            timestamp = report.getTestedOn();
            title = report.getName();
            description = report.getDescription();
            downloadUrl = report.getDownloadUrl();
            storedAt = report.getStoredAt();
            uploadedBy = report.getUploadedBy();
            setupUi();
            initMoreInfoBar();
            fetchImage();
        } else if (type == RequestCodeConstants.FILE_FROM_CHAT) {
            Message message = getIntent().getParcelableExtra(EXTRA_FILE);
            title = message.getText();
            timestamp = message.getCreatedAtLong();
            String uid = getIntent().getStringExtra(EXTRA_UID);
            // A value starting with "http" is treated as a direct URL and anything else as a
            // storage path. Exactly one of the two fields is set from the message.
            if (message.getStoredAt().startsWith("http")) {
                downloadUrl = message.getStoredAt();
            } else {
                storedAt = message.getStoredAt();
            }
            // For messages, loadFileFromUid sets up the UI, after resolving the linked file where
            // there is one.
            loadFileFromUid(message, uid);
        }
    }

    /**
     * Helper method used to load prescription or report for message.
     */
    private void loadFileFromUid(Message message, String uid) {
        String messageType = message.getType();
        String messageFileUid = message.getFileUid();
        // A broadcast has no linked file. Any other message without a file uid, or of another
        // type, shows its direct URL; with none, loading stays visible.
        if (messageFileUid != null && messageType.equals("prescription")) {
            // Fills in description, date and uploader from the linked prescription. The title
            // stays as the message text. The UI helpers run only once the prescription arrives.
            addCreateSubscription(FilesModel.INSTANCE.getPrescription(uid, messageFileUid)
                    .subscribe(prescription -> {
                        description = prescription.getDescription();
                        timestamp = prescription.getPrescribedOn();
                        uploadedBy = prescription.getUploadedBy();
                        setupUi();
                        initMoreInfoBar();
                        fetchImage();
                    }, throwable -> {
                        // A failed lookup shows a toast and closes the screen instead of offering
                        // the retry view.
                        showToast(getString(R.string.progress_error_text));
                        finish();
                    }));
        } else if (messageFileUid != null && messageType.equals("report")) {
            addCreateSubscription(FilesModel.INSTANCE.getReport(uid, messageFileUid)
                    .subscribe(report -> {
                        // Same as the prescription branch, except the date comes from the report's
                        // test date.
                        description = report.getDescription();
                        timestamp = report.getTestedOn();
                        uploadedBy = report.getUploadedBy();
                        setupUi();
                        initMoreInfoBar();
                        fetchImage();
                    }, throwable -> {
                        showToast(getString(R.string.progress_error_text));
                        finish();
                    }));
        } else if (messageType.equals("broadcast")) {
            uploadedBy = message.getSentBy();
            setupUi();
            initMoreInfoBar();
            fetchImage();
        } else if (downloadUrl != null) {
            setupUi();
            initMoreInfoBar();
            fetchImage();
        }
    }

    /**
     * Helper method to configure more info bar view
     */
    private void initMoreInfoBar() {

        Button buttonMoreInfo = findViewById(R.id.button_more_info);

        // Three outcomes follow. With no description and no timestamp, the button is hidden. With
        // no description but a timestamp, it becomes a disabled date label with no icon. With a
        // description, it opens a bottom sheet.
        if (TextUtils.isEmpty(description)) {
            if (timestamp != null) {
                DateTime dateTime = new DateTime(timestamp);
                // Joins the date label resource and the formatted date with a space through " %s".
                buttonMoreInfo.setText(String.format(getString(R.string.image_preview_info_bottom_sheet_date) + " %s", dateTime.getCompleteDate()));
                buttonMoreInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                buttonMoreInfo.setEnabled(false);
            } else {
                buttonMoreInfo.setVisibility(View.GONE);
            }
        } else {
            // The view is inflated with no parent because it becomes the content of a
            // BottomSheetDialog.
            View bottomSheetView = getLayoutInflater().inflate(R.layout.layout_more_info_bottom_sheet, null);
            TextView textDescription = bottomSheetView.findViewById(R.id.text_more_info_description);
            TextView textBottomSheetTitle = bottomSheetView.findViewById(R.id.text_more_info_title);
            ImageView imageUploadedByDoctorBadge = bottomSheetView.findViewById(R.id.image_uploaded_by_doctor_badge);
            textDescription.setText(description);

            // uploadedBy must be non-null whenever a description is present. The doctor badge
            // appears only for the exact value "doctor".
            if (uploadedBy.equals("doctor")) {
                imageUploadedByDoctorBadge.setVisibility(View.VISIBLE);
            } else {
                imageUploadedByDoctorBadge.setVisibility(View.GONE);
            }
            DateTime dateTime = new DateTime(timestamp);
            TextView textDate = bottomSheetView.findViewById(R.id.text_more_info_date);
            textDate.setText(String.format(getString(R.string.image_preview_info_bottom_sheet_date) + " %s", dateTime.getCompleteDate()));
            buttonMoreInfo.setText(R.string.image_preview_more_info);
            buttonMoreInfo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.drawable_button_info, 0, 0, 0);
            buttonMoreInfo.setEnabled(true);
            textBottomSheetTitle.setText(title);
            // One dialog is built per initMoreInfoBar call and shown again on each click. A retry
            // replaces both the dialog and the click listener.
            final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
            bottomSheetDialog.setContentView(bottomSheetView);
            buttonMoreInfo.setVisibility(View.VISIBLE);
            buttonMoreInfo.setOnClickListener(view -> bottomSheetDialog.show());
        }
    }

    /**
     * Helper method to configure UI
     */
    protected void setupUi() {
        ((TextView) findViewById(R.id.text_title)).setText(title);
    }

    /**
     * Helper method to fetch images using ImageModel object
     */
    private void fetchImage() {
        // The same value bounds both width and height of the decoded image.
        int dimension = UiExtensions.getScreenDimensions(this);
        // With neither location set, the empty Observable completes without a bitmap, so the
        // loading view stays.
        Observable<Bitmap> observable = Observable.empty();
        if (storedAt != null) {
            observable = ImageModel.INSTANCE.getFileImageDrawable(this, storedAt, dimension);
        } else if (downloadUrl != null) {
            observable = ImageModel.INSTANCE.getFileImageDrawableFromUrl(this, downloadUrl, dimension);
        }
        // Storage paths can deliver several bitmaps of rising quality. Each one replaces the
        // previous image, and showContent runs each time.
        addCreateSubscription(observable.subscribe(bitmap -> {
            getPhotoView().setImageBitmap(bitmap);
            showContent();
        }, error -> showError(createErrorClickListener())));
    }

    @NonNull
    private View.OnClickListener createErrorClickListener() {
        // Retry shows loading again and reruns initialiseViews after 300 ms. That rereads the
        // intent extras and starts the loads again.
        return (v) -> {
            showLoading(R.color.dark_grey);
            Handler handler = new Handler();
            handler.postDelayed(this::initialiseViews, 300);
        };
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_image;
    }
}
