/*
 * Shows a doctor's live conversation with one patient, backed by the Firebase Realtime Database
 * and Firebase Storage. onCreate reads the patient uid from the intent and starts several
 * listeners: the patient's subscription, which then fetches the server time offset to set the
 * action bar description; the patient's mobile number when the intent lacks it; and the messages
 * node keyed "doctorUid|patientUid", which feeds a MessagesRecyclerAdapter drawn in a reversed
 * list. Sending pushes a message, writes a last-message summary to the doctor's chat entry and
 * clears its archived flag once the push succeeds. Lifecycle callbacks record lastViewedAt,
 * foreground status and time spent. Every Rx subscription goes through addCreateSubscription from
 * UiStateActivity.
 */
package com.zentaza.doctalk.app.doctor.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.StringSignature;
import com.zentaza.doctalk.app.doctor.DoctorApplication;
import com.zentaza.doctalk.app.doctor.R;
import com.zentaza.doctalk.app.doctor.analytics.AnalyticsManager;
import com.zentaza.doctalk.app.doctor.patientinformation.PatientInformationActivity;
import com.zentaza.doctalk.common.analytics.ErrorLogger;
import com.zentaza.doctalk.common.bottomsheetpicker.BottomSheetModel;
import com.zentaza.doctalk.common.bottomsheetpicker.BottomSheetPicker;
import com.zentaza.doctalk.common.core.UiStateActivity;
import com.zentaza.doctalk.common.core.UserType;
import com.zentaza.doctalk.common.extensions.models.MessageExtensions;
import com.zentaza.doctalk.common.extensions.ui.UiExtensions;
import com.zentaza.doctalk.common.fileupload.AddFileActivity;
import com.zentaza.doctalk.common.fileupload.FileCategory;
import com.zentaza.doctalk.common.fileupload.FileOrigin;
import com.zentaza.doctalk.common.firebase.FirebaseBranch;
import com.zentaza.doctalk.common.firebase.FirebaseImageLoader;
import com.zentaza.doctalk.common.firebase.MessagesRecyclerAdapter;
import com.zentaza.doctalk.common.firebase.StorageLocation;
import com.zentaza.doctalk.common.helpers.RoundedCornersTransformation;
import com.zentaza.doctalk.common.imageviewer.ImageActivity;
import com.zentaza.doctalk.common.models.Message;
import com.zentaza.doctalk.common.models.MessageModel;
import com.zentaza.doctalk.common.pdfviewer.PDFViewerActivity;
import com.zentaza.doctalk.common.repos.doctorprofiles.ProfileModel;
import com.zentaza.doctalk.common.sharefile.ShareExistingFileActivity;
import com.zentaza.doctalk.common.rx.DatabaseAPI;
import com.zentaza.doctalk.common.uielements.GlideCircleTransformation;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZoneOffset;
import org.threeten.bp.format.DateTimeFormatter;

import rx.Observable;

/**
 * The adapter binds five row types through the nested view holders, and the activity's fields
 * carry state between listener callbacks: the subscription value, the server-corrected clock and
 * the mobile number fetched late.
 */
public class ChatActivity extends UiStateActivity {

    /**
     * Keys for the intent extras. Each createIntent overload sets only some of them, so readers
     * fall back to defaults: -1 for the image timestamp, Long.MIN_VALUE for the last message time,
     * false for comingFromInfo and a Firebase lookup for the mobile number.
     */
    public static final String EXTRA_PROFILE_IMAGE_LAST_UPDATED_ON = "profileImageLastUpdatedOn";
    public static final String EXTRA_LAST_MESSAGE_CREATED_AT = "lastMessageCreatedAt";
    public static final String EXTRA_PATIENT_UID = "patientUid";
    public static final String EXTRA_PATIENT_NAME = "patientName";
    public static final String EXTRA_MOBILE_NUMBER = "mobileNumber";
    public static final String EXTRA_COMING_FROM_INFO = "comingFromInfo";

    /**
     * The leading space is needed because setDescription appends the formatted date directly after
     * the chat_subscribed_till string. This pattern gives the day number and the full month name.
     */
    private static final String PATTERN_SAME_YEAR_DATE = " d MMMM";
    /**
     * Used only when the subscription ends in a later calendar year than the device's current
     * year, so that the year is added after a comma.
     */
    private static final String PATTERN_OTHER_YEAR_DATE = " d MMMM, yyyy";

    /**
     * Sentinel for "extra not supplied", which makes setupActionBar listen for the timestamp
     * instead. It is different from 0, which setupActionBar treats as "no image" and does not
     * load.
     */
    private static final long DEFAULT_PROFILE_IMAGE_LAST_UPDATED_ON = -1;

    /**
     * Kept in a field so that onDestroy can unregister the same observer instance it registered.
     */
    private RecyclerView.AdapterDataObserver mDataObserver;
    private MessagesRecyclerAdapter mAdapter;
    private RecyclerView mRecycler;
    private BottomSheetPicker sourcePicker;
    private EditText messageInput;
    private Button sendButton;
    private TextWatcher mTextWatcher;
    private String patientUid;
    private String mobileNumber;
    private DatabaseAPI databaseAPI;
    /**
     * Server-corrected epoch millis. It stays 0 until fetchTimestamp's first callback. While it is
     * 0, any positive endsAt counts as still active in both setDescription and lastMessageUpdates.
     */
    private Long currentTimestamp = 0L;
    /**
     * Null until the first subscription snapshot arrives, and also null when the node does not
     * exist. Both readers check for null before they use endsAt.
     */
    private Subscription patientSubscription;
    /**
     * Set in every onResume and read in onPause as the start of the time-spent duration.
     */
    private LocalDateTime screenEnteredAt;
    private CoordinatorLayout coordinatorLayout;

    /**
     * Supplies the mobile number up front, so onCreate skips the Firebase lookup. Passing true for
     * comingFromInfo hides the action bar info button.
     */
    public static Intent createIntent(Context context, String patientName, String patientUid, String mobileNumber, Boolean comingFromInfo) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(EXTRA_PATIENT_NAME, patientName);
        intent.putExtra(EXTRA_PATIENT_UID, patientUid);
        intent.putExtra(EXTRA_MOBILE_NUMBER, mobileNumber);
        intent.putExtra(EXTRA_COMING_FROM_INFO, comingFromInfo);
        return intent;
    }

    /**
     * Carries no mobile number, so onCreate fetches it. The image timestamp lets setupActionBar
     * load the avatar directly. lastMessageCreatedAt enables the response-time event in
     * sendMessage.
     */
    public static Intent createIntent(Context context, String patientName, String patientUid, Long profilePictureLastUpdatedOn, Long lastMessageCreatedAt) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(EXTRA_PATIENT_UID, patientUid);
        intent.putExtra(EXTRA_PATIENT_NAME, patientName);
        intent.putExtra(EXTRA_PROFILE_IMAGE_LAST_UPDATED_ON, profilePictureLastUpdatedOn);
        intent.putExtra(EXTRA_LAST_MESSAGE_CREATED_AT, lastMessageCreatedAt);
        return intent;
    }

    /**
     * Minimal intent. With no image timestamp, setupActionBar listens for it. With no last-message
     * time, sendMessage logs no response-time event.
     */
    public static Intent createIntent(Context context, String patientUid, String patientName) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(EXTRA_PATIENT_UID, patientUid);
        intent.putExtra(EXTRA_PATIENT_NAME, patientName);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be assigned before setLastViewedAt runs further down, because that method reads the
        // field. The mobile-number lookup uses DatabaseAPI.INSTANCE directly.
        databaseAPI = DatabaseAPI.INSTANCE;

        // Getting the patient subscription details
        addCreateSubscription(databaseAPI
                .observeValueEvent(DoctorApplication.getFirebaseRootReference()
                        .child(FirebaseBranch.PATIENT_SUBSCRIPTIONS.getSimpleName())
                        .child(getIntent().getStringExtra(EXTRA_PATIENT_UID))
                        .child(getUid()))
                .subscribe(patientSubscriptionSnapshot -> {
                    // Each emission stores the latest subscription and then starts fetchTimestamp.
                    // This ordering means setDescription always sees the subscription value that
                    // arrived before the offset.
                    patientSubscription = patientSubscriptionSnapshot.getValue(Subscription.class);
                    fetchTimestamp();
                }));

        // Get mobileNumber passed to this activity.
        // When the intent doesn't carry it, fetch mobileNumber from Firebase
        mobileNumber = getIntent().getStringExtra(EXTRA_MOBILE_NUMBER);
        // The lookup runs only when the extra is absent. Until it answers, mobileNumber stays null
        // and openInfoActivity does nothing.
        if (mobileNumber == null) {
            addCreateSubscription(DatabaseAPI.INSTANCE
                    .observeSingleValue(DoctorApplication.getFirebaseRootReference()
                            .child(FirebaseBranch.PATIENT_PROFILES.getSimpleName())
                            .child(getIntent().getStringExtra(EXTRA_PATIENT_UID))
                            .child("mobileNumber"))
                    .subscribe(snapshot -> {
                        mobileNumber = (String) snapshot.getValue();
                    }));
        }
        // This must come before setupActionBar, which passes this field to the profile-image
        // listener. The listeners registered above read the extra directly because the field is
        // not set yet.
        patientUid = getIntent().getStringExtra(EXTRA_PATIENT_UID);
        setLastViewedAt();
        setupActionBar();
        coordinatorLayout = findViewById(R.id.coordinateLayout);

        mRecycler = findViewById(R.id.messages_recycler);

        // The messages node key joins the two uids with a pipe, for example doctor "d1" and
        // patient "p7" give "d1|p7". sendMessage builds the same key, so both must stay in step.
        mAdapter = getFirebaseAdapter(DoctorApplication.getFirebaseRootReference()
                .child(FirebaseBranch.MESSAGES.getSimpleName())
                .child(getUid() + "|" + getIntent().getStringExtra(EXTRA_PATIENT_UID))
                .orderByChild("createdAt"));
        mRecycler.setAdapter(mAdapter);

        LinearLayoutManager mManager = new LinearLayoutManager(this);
        // With a reversed layout, position 0 is drawn at the bottom and the last position at the
        // top. This is why the observer scrolls to 0 and setDateHeader treats the last position as
        // the topmost row.
        mManager.setReverseLayout(true);
        mManager.setStackFromEnd(true);

        mRecycler.setLayoutManager(mManager);

        mDataObserver = new RecyclerView.AdapterDataObserver() {

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                // After every insertion the list scrolls to position 0, the bottom row, after a
                // 300 ms delay. The scroll is posted on a Handler created on the main thread.
                new Handler().postDelayed(() -> {
                    mRecycler.scrollToPosition(0);
                }, 300);
                // Any insertion hides the empty-chat layout, even if checkMessages showed it
                // earlier.
                showContent();
            }
        };

        ((SimpleItemAnimator) mRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        mAdapter.registerAdapterDataObserver(mDataObserver);

        // Initializing Views for message sending
        messageInput = findViewById(R.id.edit_text_message);
        sendButton = findViewById(R.id.button_send);

        // Send starts disabled. Only changeButtonState, called from the watcher after each edit,
        // enables it.
        sendButton.setEnabled(false);
        sendButton.setClickable(false);

        mTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Method unused
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Method unused
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including the setText("") in sendMessage, which disables
                // the button again straight after a send.
                changeButtonState(messageInput, sendButton);
            }
        };

        messageInput.addTextChangedListener(mTextWatcher);
        // Built once and reused by the share button's click handler. onDestroy dismisses it.
        sourcePicker = initBottomSheet();

        Button buttonShare = findViewById(R.id.button_share_file);
        buttonShare.setOnClickListener(button -> {
            AnalyticsManager.client.logEvent(AnalyticsManager.EventType.CHAT_SHARE_FILE_CLICKED);
            sourcePicker.showBottomSheet();
        });

        // Show the empty state when there are no messages yet
        checkMessages();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // While paused, the foreground node holds the literal string "false" instead of the
        // patient uid that onResume writes.
        setAppInForeground("false");
        setLastViewedAt();
        // Logs the time from the last onResume to now, tagged with the patient uid, so each
        // resume-pause pair produces one duration event.
        Map<String, String> map = Collections.singletonMap("patientUid", patientUid);
        AnalyticsManager.client
                .logDurationEvent(AnalyticsManager.EventType.CHAT_TIME_SPENT,
                        screenEnteredAt,
                        LocalDateTime.now(),
                        map);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the start time on every resume, so time spent in the background is not counted.
        screenEnteredAt = LocalDateTime.now();
        setAppInForeground(getIntent().getStringExtra(EXTRA_PATIENT_UID));
    }

    /**
     * Reads SERVER_TIME_OFFSET from the default database instance, not from DoctorApplication's
     * root. It adds the offset to the device clock, for example a device time of 10_000 and an
     * offset of 250 give 10_250, and then refreshes the description.
     */
    private void fetchTimestamp() {
        addCreateSubscription(
                DatabaseAPI.INSTANCE
                        .observeValueEvent(FirebaseDatabase.getInstance()
                                .getReference()
                                .child(FirebaseBranch.SERVER_TIME_OFFSET.getSimpleName()))
                        .subscribe(snapshot -> {
                            // The offset listener keeps emitting, so each change recomputes
                            // currentTimestamp and the description.
                            Long offset = snapshot.getValue(Long.class);
                            currentTimestamp = offset + Calendar.getInstance().getTimeInMillis();
                            setDescription();
                        }));
    }

    /**
     * Keeps the base class in its content state and reveals this screen's own empty-chat layout
     * instead. The drawable and string arguments are not used here.
     */
    @Override
    protected void showEmpty(int emptyDrawableRes, int emptyHeading, int emptyDescription) {
        super.showContent();
        findViewById(R.id.relative_layout_empty_chats).setVisibility(View.VISIBLE);
    }

    @Override
    protected void showContent() {
        // Hides the empty-chat layout as well, so any path that shows content also clears the
        // empty state.
        super.showContent();
        findViewById(R.id.relative_layout_empty_chats).setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Releases what onCreate attached: the adapter's query listener, the scroll observer, the
        // text watcher and the bottom sheet.
        super.onDestroy();
        if (mAdapter != null) {
            mAdapter.cleanup();
            if (mDataObserver != null) {
                mAdapter.unregisterAdapterDataObserver(mDataObserver);
            }
        }
        if (messageInput != null && mTextWatcher != null) {
            messageInput.removeTextChangedListener(mTextWatcher);
        }
        sourcePicker.dismissBottomSheet();
    }

    /**
     * Sets the action bar description from the patient's subscription state.
     */
    private void setDescription() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            TextView description = actionBar.getCustomView().findViewById(R.id.text_action_bar_description);
            // Only reached after the server offset has arrived, because fetchTimestamp is the only
            // caller. The subscription counts as active only while endsAt is strictly later than
            // the server-corrected now. A missing subscription node leaves patientSubscription
            // null and shows the inactive text, as does a subscription without endsAt.
            if (patientSubscription != null && patientSubscription.getEndsAt() != null && patientSubscription.getEndsAt() > currentTimestamp) {
                // The end time is converted to the device's zone, and its year is compared with
                // the device's local now, not with the server-corrected timestamp.
                LocalDateTime subscriptionEndTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(patientSubscription.getEndsAt()), ZoneId.systemDefault());
                LocalDateTime currentTime = LocalDateTime.now();
                String dateTimeFormatPattern = PATTERN_SAME_YEAR_DATE;
                // Strictly later years only. An end date in the current year keeps the pattern
                // without a year.
                if (subscriptionEndTime.getYear() > currentTime.getYear()) {
                    dateTimeFormatPattern = PATTERN_OTHER_YEAR_DATE;
                }
                String subscriptionText = getString(R.string.chat_subscribed_till) + subscriptionEndTime.format(DateTimeFormatter.ofPattern(dateTimeFormatPattern));
                description.setText(subscriptionText);
                description.setSelected(true);
            } else {
                description.setText(R.string.chat_no_active_subscription);
            }
        }
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The custom bar is inflated without a parent and then installed through setCustomView
            // at the end of this block.
            View actionBarLayout = getLayoutInflater().inflate(R.layout.layout_actionbar_chat, null);
            ImageButton buttonBack = actionBarLayout.findViewById(R.id.button_back);
            ImageView imageProfileIcon = actionBarLayout.findViewById(R.id.image_profile_icon);
            ImageButton buttonInfo = actionBarLayout.findViewById(R.id.action_bar_info);
            TextView title = actionBarLayout.findViewById(R.id.text_action_bar_title);
            title.setText(getIntent().getStringExtra(EXTRA_PATIENT_NAME));
            // When the chat is opened with comingFromInfo true, the info button is hidden, so this
            // chat cannot open another patient information screen.
            if (getIntent().getBooleanExtra(EXTRA_COMING_FROM_INFO, false)) {
                buttonInfo.setVisibility(View.GONE);
            }
            // Three cases. -1 (extra missing) starts a live listener, 0 means the patient has no
            // picture and nothing is loaded, and any other value loads the thumbnail at once with
            // that value as the cache key.
            Long profileImageLastUpdatedOn = getIntent().getLongExtra(EXTRA_PROFILE_IMAGE_LAST_UPDATED_ON, DEFAULT_PROFILE_IMAGE_LAST_UPDATED_ON);
            if (profileImageLastUpdatedOn.equals(DEFAULT_PROFILE_IMAGE_LAST_UPDATED_ON)) {
                addCreateSubscription(ProfileModel.INSTANCE.listenToPatientProfileImageLastUpdatedOn(patientUid)
                        .subscribe(lastUpdatedOn -> {
                            // Zero emissions are skipped. Every non-zero emission reloads the
                            // image with a new signature, so an updated picture replaces the
                            // cached one.
                            if (!lastUpdatedOn.equals(0L)) {
                                loadImage(imageProfileIcon, lastUpdatedOn);
                            }
                        }));
            } else if (!profileImageLastUpdatedOn.equals(0L)) {
                loadImage(imageProfileIcon, profileImageLastUpdatedOn);
            }

            // Tapping either the back arrow or the avatar leaves the chat.
            buttonBack.setOnClickListener(view -> onBackPressed());
            imageProfileIcon.setOnClickListener(view -> onBackPressed());
            buttonInfo.setOnClickListener(view -> openInfoActivity());

            // Hides the default title and Up arrow so that only the inflated layout shows.
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setCustomView(actionBarLayout);
        }
    }

    /**
     * Loads the thumbnail from PROFILE_PICTURES/<patientUid>/thumbnail in Storage. The signature
     * joins the uid and the timestamp, for example "p7" and 1234 give "p71234". Glide therefore
     * keeps a separate cache entry for each timestamp, and a new timestamp forces a fresh
     * download.
     */
    private void loadImage(ImageView imageView, final Long lastUpdatedCacheTimestamp) {
        String patientUid = getIntent().getStringExtra(EXTRA_PATIENT_UID);
        StorageReference profileImageStorageReference = FirebaseStorage.getInstance().getReference()
                .child(StorageLocation.PROFILE_PICTURES.getSimpleName())
                .child(patientUid)
                .child("thumbnail");

        // The image goes into an 80x80 SimpleTarget that sets the drawable itself, with the circle
        // transform applied and a placeholder used for both loading and failure.
        Glide.with(this)
                .using(new FirebaseImageLoader())
                .load(profileImageStorageReference)
                .crossFade()
                .signature(new StringSignature(patientUid + Long.toString(lastUpdatedCacheTimestamp)))
                .placeholder(R.drawable.drawable_ic_patient_image_placeholder)
                .error(R.drawable.drawable_ic_patient_image_placeholder)
                .bitmapTransform(new GlideCircleTransformation(getApplicationContext()))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new SimpleTarget<GlideDrawable>(80, 80) {

                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        imageView.setImageDrawable(resource);
                    }
                });
    }

    /**
     * Reads the doctor's chat entry for this patient once. Only if the entry exists does it write
     * lastViewedAt as the server timestamp, so opening a chat with no entry does not create one.
     */
    protected void setLastViewedAt() {
        addCreateSubscription(databaseAPI.observeSingleValue(DoctorApplication.getFirebaseRootReference()
                .child(FirebaseBranch.DOCTOR_CHATS.getSimpleName())
                .child(getUid())
                .child(getIntent().getStringExtra(EXTRA_PATIENT_UID)))
                .map(DataSnapshot::exists)
                .subscribe(isPresent -> {
                    if(isPresent) {
                        Map<String, Object> updates = new HashMap<>();
                        updates.put("lastViewedAt", ServerValue.TIMESTAMP);
                        DoctorApplication.getFirebaseRootReference().child(FirebaseBranch.DOCTOR_CHATS.getSimpleName())
                                .child(getUid())
                                .child(getIntent().getStringExtra(EXTRA_PATIENT_UID))
                                .updateChildren(updates);
                    }
                }));
    }

    /**
     * Same existence check as setLastViewedAt, then sets archived to false. sendMessage calls it
     * only after a push succeeds, so sending a message brings an archived chat back.
     */
    private void resetArchiveStatus() {
        addCreateSubscription(databaseAPI.observeSingleValue(DoctorApplication.getFirebaseRootReference()
                .child(FirebaseBranch.DOCTOR_CHATS.getSimpleName())
                .child(getUid())
                .child(getIntent().getStringExtra(EXTRA_PATIENT_UID)))
                .map(DataSnapshot::exists)
                .subscribe(isPresent -> {
                    if (isPresent) {
                        Map<String, Object> updates = new HashMap<>();
                        updates.put("archived", false);
                        DoctorApplication.getFirebaseRootReference()
                                .child(FirebaseBranch.DOCTOR_CHATS.getSimpleName())
                                .child(getUid())
                                .child(getIntent().getStringExtra(EXTRA_PATIENT_UID))
                                .updateChildren(updates);
                    }
                }));
    }

    /**
     * Shows the loading state, then asks MessageModel whether any message exists, but only while
     * the recycler has no child views. With no messages, the empty layout and the send button are
     * shown. Otherwise content is shown.
     */
    private void checkMessages() {
        showLoading();
        if (mRecycler.getChildCount() == 0) {
            addCreateSubscription(MessageModel.INSTANCE.checkMessagesExist(getUid(), getIntent().getStringExtra(EXTRA_PATIENT_UID))
                    .subscribe(exist -> {
                        if (exist) {
                            showContent();
                        } else {
                            showEmpty(R.drawable.drawable_ic_empty_chat, R.string.chat_empty_chat_title, R.string.chat_empty_chat_description);
                            sendButton.setVisibility(View.VISIBLE);
                        }
                    }));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_chat;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown, so this screen relies on the
        // custom action bar buttons.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean handled;
        switch (id) {
            // Only the home case marks the item as handled itself. Other ids defer to the
            // superclass result.
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;
            case R.id.view_info:
                openInfoActivity();
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Does nothing until mobileNumber is known, either from the intent or from the Firebase
     * lookup. A missing name is replaced by an empty string before the information screen is
     * opened.
     */
    private void openInfoActivity() {
        if (mobileNumber != null) {
            String patientName = getIntent().getStringExtra(EXTRA_PATIENT_NAME);
            if (patientName == null) {
                patientName = "";
            }
            Map<String, String> map = new HashMap<>();
            map.put("origin", "chat");
            map.put("patientUid", patientUid);
            AnalyticsManager.client.logEvent(AnalyticsManager.EventType.PATIENT_PROFILE_INFORMATION_CLICKED, map);
            startActivity(PatientInformationActivity.createIntent(ChatActivity.this, patientName,
                    getIntent().getStringExtra(EXTRA_PATIENT_UID), true, mobileNumber));
        }
    }

    /**
     * The adapter, built with UserType.DOCTOR, chooses each row's view type. This method maps type
     * 0 to an incoming file, 1 to an outgoing file, 2 to an incoming text, 3 to an outgoing text
     * and 5 to an outgoing broadcast, and binds each type.
     */
    protected MessagesRecyclerAdapter<Message> getFirebaseAdapter(Query query) {

        return new MessagesRecyclerAdapter<Message>(query, UserType.DOCTOR) {

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                RecyclerView.ViewHolder viewHolder = null;
                View view;
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                switch (viewType) {
                    case 0:
                        // Each layout is inflated with the RecyclerView as parent but not
                        // attached, which gives the rows RecyclerView.LayoutParams. The file
                        // holders' setVisibility relies on that cast.
                        view = inflater.inflate(R.layout.file_left, parent, false);
                        viewHolder = new FileLeftViewHolder(view);
                        break;
                    case 1:
                        view = inflater.inflate(R.layout.file_right, parent, false);
                        viewHolder = new FileRightViewHolder(view);
                        break;
                    case 2:
                        view = inflater.inflate(R.layout.message_left, parent, false);
                        viewHolder = new MessageLeftViewHolder(view);
                        break;
                    case 3:
                        view = inflater.inflate(R.layout.message_right, parent, false);
                        viewHolder = new MessageRightViewHolder(view);
                        break;
                    case 5:
                        view = inflater.inflate(R.layout.layout_broadcast_right, parent, false);
                        viewHolder = new BroadcastRightViewHolder(view);
                        break;
                    default:
                        // Intentionally Empty
                        break;
                }
                return viewHolder;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

                final Message chatMessage = getItem(position);
                // A missing message, or one without a type, is not bound at all. The file helpers
                // call getType().equals, so this guard also protects them.
                if (chatMessage == null || chatMessage.getType() == null) return;
                switch (viewHolder.getItemViewType()) {
                    case 2:
                        MessageLeftViewHolder messageLeftViewHolder = (ChatActivity.MessageLeftViewHolder) viewHolder;
                        setDateHeader(chatMessage, position, messageLeftViewHolder.textDateHeader);
                        messageLeftViewHolder.textChatMessage.setText(chatMessage.getText());
                        messageLeftViewHolder.textDateFooter.setText(chatMessage.createdAtToString());
                        break;
                    case 3:
                        MessageRightViewHolder messageRightViewHolder = (MessageRightViewHolder) viewHolder;
                        setDateHeader(chatMessage, position, messageRightViewHolder.textDateHeader);
                        setSentStatus(chatMessage, messageRightViewHolder.textSentStatus);
                        messageRightViewHolder.textChatMessage.setText(chatMessage.getText());
                        messageRightViewHolder.textDateFooter.setText(chatMessage.createdAtToString());
                        break;
                    case 0:
                        FileLeftViewHolder fileLeftViewHolder = (FileLeftViewHolder) viewHolder;
                        // Restores full size and visibility, undoing any collapse a recycled
                        // holder may carry from setVisibility(false).
                        fileLeftViewHolder.setVisibility(true);
                        Boolean isLeftFileDeleted = chatMessage.getFileDeleted();
                        setDateHeader(chatMessage, position, fileLeftViewHolder.textDateHeader);
                        // The deleted flag is read once and passed to both the click setup and the
                        // bubble setup, so both agree on whether the file is gone.
                        attachClickListener(isLeftFileDeleted, chatMessage, fileLeftViewHolder.constraintLayoutFileBubble);
                        fileLeftViewHolder.textDateFooter.setText(chatMessage.createdAtToString());
                        initLeftFileBubble(chatMessage, fileLeftViewHolder, isLeftFileDeleted);
                        break;
                    case 1:
                        FileRightViewHolder fileRightViewHolder = (FileRightViewHolder) viewHolder;
                        fileRightViewHolder.setVisibility(true);
                        Boolean isRightFileDeleted = chatMessage.getFileDeleted();
                        setDateHeader(chatMessage, position, fileRightViewHolder.textDateHeader);
                        attachClickListener(isRightFileDeleted, chatMessage, fileRightViewHolder.constraintLayoutFileBubble);
                        setSentStatus(chatMessage, fileRightViewHolder.textSentStatus);
                        fileRightViewHolder.textDateFooter.setText(chatMessage.createdAtToString());
                        initRightFileBubble(chatMessage, fileRightViewHolder, isRightFileDeleted);
                        break;
                    case 5:
                        BroadcastRightViewHolder broadcastRightViewHolder = (BroadcastRightViewHolder) viewHolder;
                        setDateHeader(chatMessage, position, broadcastRightViewHolder.textDateHeader);
                        setSentStatus(chatMessage, broadcastRightViewHolder.textSentStatus);
                        broadcastRightViewHolder.textDateFooter.setText(chatMessage.createdAtToString());
                        initRightBroadcastBubble(broadcastRightViewHolder, chatMessage);
                        break;
                    default:
                        // Intentionally empty
                        break;
                }
            }

            // Makes two separate choices. Whether text is empty decides the bubble background and
            // which corners of the image are rounded. Whether storedAt is empty decides between a
            // text-only row and a row with a preview. For example, text "Hi" with a stored image
            // gives the text background, rounded top corners and a 240 dp text width.
            private void initRightBroadcastBubble(BroadcastRightViewHolder broadcastRightViewHolder, Message chatMessage) {
                // 8 dp is converted to pixels for the current density before it is used as padding
                // on all sides.
                int padding = UiExtensions.dpToPixels(8, ChatActivity.this);
                broadcastRightViewHolder.textBroadcastMessage.setPadding(padding, padding, padding, padding);

                RoundedCornersTransformation.CornerType imageRoundedCornerType;
                if (TextUtils.isEmpty(chatMessage.getText())) {
                    broadcastRightViewHolder.constraintLayoutBroadcastBubble.setBackgroundResource(R.drawable.drawable_rounded_corner_broadcast_container);
                    imageRoundedCornerType = RoundedCornersTransformation.CornerType.OTHER_BOTTOM_RIGHT;
                    broadcastRightViewHolder.textBroadcastMessage.setVisibility(View.GONE);
                } else {
                    broadcastRightViewHolder.constraintLayoutBroadcastBubble.setBackgroundResource(R.drawable.drawable_rounded_corner_broadcast_with_text_container);
                    imageRoundedCornerType = RoundedCornersTransformation.CornerType.TOP;
                    broadcastRightViewHolder.textBroadcastMessage.setVisibility(View.VISIBLE);
                    broadcastRightViewHolder.textBroadcastMessage.setText(chatMessage.getText());
                }
                // With no stored file, the preview, spinner and click handler are cleared, so a
                // recycled holder does not keep an earlier broadcast's image or action.
                if (TextUtils.isEmpty(chatMessage.getStoredAt())) {
                    broadcastRightViewHolder.textBroadcastMessage.setBackgroundResource(R.drawable.drawable_message_bubble_outgoing);

                    broadcastRightViewHolder.constraintLayoutBroadcastBubble.setVisibility(View.GONE);
                    broadcastRightViewHolder.imageBroadcastPreview.setVisibility(View.GONE);
                    broadcastRightViewHolder.progressBarBroadcast.setVisibility(View.GONE);
                    broadcastRightViewHolder.constraintLayoutBroadcastBubble.setOnClickListener(null);
                    broadcastRightViewHolder.textBroadcastMessage.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                } else {
                    broadcastRightViewHolder.textBroadcastMessage.setBackgroundResource(R.drawable.drawable_rounded_corner_broadcast_text);
                    // A fixed 240 dp width keeps the caption aligned under the preview instead of
                    // wrapping to the text length.
                    broadcastRightViewHolder.textBroadcastMessage.setLayoutParams(new LinearLayout.LayoutParams(UiExtensions.dpToPixels(240, ChatActivity.this),
                            ViewGroup.LayoutParams.WRAP_CONTENT));

                    broadcastRightViewHolder.constraintLayoutBroadcastBubble.setVisibility(View.VISIBLE);
                    broadcastRightViewHolder.imageBroadcastPreview.setVisibility(View.VISIBLE);
                    broadcastRightViewHolder.progressBarBroadcast.setVisibility(View.VISIBLE);
                    StorageReference fileStorageRef = null;

                    // An empty MIME type is treated as an image stored at storedAt. A PDF loads
                    // its preview at storedAt plus "_preview", for example "f/a.pdf" becomes
                    // "f/a.pdf_preview".
                    if (TextUtils.isEmpty(chatMessage.getMimeType()) || chatMessage.getMimeType().contains("image")) {
                        fileStorageRef = FirebaseStorage.getInstance().getReference().child(chatMessage.getStoredAt());
                    } else if (chatMessage.getMimeType().contains("pdf")) {
                        fileStorageRef = FirebaseStorage.getInstance().getReference()
                                .child(chatMessage.getStoredAt() + "_preview");
                    }
                    broadcastRightViewHolder.progressBarBroadcast.setVisibility(View.VISIBLE);
                    // The signature joins the patient uid and the storage path, so each stored
                    // file has its own cache entry.
                    Glide.with(ChatActivity.this)
                            .using(new FirebaseImageLoader())
                            .load(fileStorageRef)
                            .crossFade()
                            .error(R.drawable.drawable_ic_chat_load_bubble_error)
                            .signature(new StringSignature(patientUid + chatMessage.getStoredAt()))
                            .bitmapTransform(new CenterCrop(ChatActivity.this), new RoundedCornersTransformation(ChatActivity.this,
                                    UiExtensions.dpToPixels(4, ChatActivity.this),
                                    0, imageRoundedCornerType))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .listener(new RequestListener<StorageReference, GlideDrawable>() {
                                @Override
                                public boolean onException(Exception e, StorageReference model, Target<GlideDrawable> target, boolean isFirstResource) {
                                    // On failure the spinner is hidden and the row is made
                                    // unclickable. Returning false lets Glide apply the error
                                    // drawable itself.
                                    broadcastRightViewHolder.progressBarBroadcast.setVisibility(View.GONE);
                                    broadcastRightViewHolder.constraintLayoutBroadcastBubble.setOnClickListener(null);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(GlideDrawable resource, StorageReference model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                    broadcastRightViewHolder.progressBarBroadcast.setVisibility(View.GONE);
                                    // The bubble opens the viewer only after its preview has
                                    // loaded. Images are preloaded and opened in ImageActivity,
                                    // and PDFs in PDFViewerActivity.
                                    broadcastRightViewHolder.constraintLayoutBroadcastBubble.setOnClickListener(view -> {
                                        Intent intent = null;
                                        if (TextUtils.isEmpty(chatMessage.getMimeType()) || chatMessage.getMimeType().contains("image")) {
                                            MessageExtensions.preLoadImage(chatMessage, ChatActivity.this);
                                            intent = ImageActivity.createIntent(ChatActivity.this, chatMessage, patientUid);
                                        } else if (chatMessage.getMimeType().contains("pdf")) {
                                            intent = PDFViewerActivity.createIntent(ChatActivity.this, chatMessage, patientUid);
                                        }
                                        startActivity(intent);
                                    });
                                    return false;
                                }
                            })
                            .into(broadcastRightViewHolder.imageBroadcastPreview);
                }
            }

            // Builds the type label as the category text followed by a space, the separator string
            // and " Image" or " PDF". A type that is neither report nor prescription keeps the
            // report icon, and its label starts with that space.
            private void initLeftFileBubble(Message chatMessage, FileLeftViewHolder fileLeftViewHolder, Boolean isLeftFileDeleted) {
                StorageReference fileStorageRef = null;
                int imageType = R.drawable.drawable_ic_report_chat;
                String fileType = "";
                if (chatMessage.getType().equals("report")) {
                    fileType += getString(R.string.chat_report_messagetypetext);
                    imageType = R.drawable.drawable_ic_report_chat;
                } else if (chatMessage.getType().equals("prescription")) {
                    fileType += getString(R.string.chat_prescription_messagetypetext);
                    imageType = R.drawable.drawable_ic_prescription_chat;
                }
                if (TextUtils.isEmpty(chatMessage.getMimeType()) || chatMessage.getMimeType().contains("image")) {
                    fileType += " " + getString(R.string.separator_dot) + " Image";
                    fileStorageRef = FirebaseStorage.getInstance().getReference().child(chatMessage.getStoredAt());
                } else if (chatMessage.getMimeType().contains("pdf")) {
                    fileType += " " + getString(R.string.separator_dot) + " PDF";
                    fileStorageRef = FirebaseStorage.getInstance().getReference()
                            .child(chatMessage.getStoredAt() + "_preview");
                }
                fileLeftViewHolder.textFileName.setText(chatMessage.getText());
                fileLeftViewHolder.textFileType.setText(fileType);
                fileLeftViewHolder.imageFileType.setImageDrawable(ContextCompat.getDrawable(ChatActivity.this, imageType));
                // A null deleted flag counts as not deleted. A deleted file shows the file-deleted
                // drawable and starts no download.
                if ((isLeftFileDeleted != null && isLeftFileDeleted)) {
                    fileLeftViewHolder.progressBarFile.setVisibility(View.GONE);
                    fileLeftViewHolder.imageFilePreview.setImageDrawable(ContextCompat.getDrawable(ChatActivity.this, R.drawable.drawable_ic_chat_file_deleted));
                } else {
                    fileLeftViewHolder.progressBarFile.setVisibility(View.VISIBLE);
                    Glide.with(ChatActivity.this)
                            .using(new FirebaseImageLoader())
                            .load(fileStorageRef)
                            .crossFade()
                            .signature(new StringSignature(patientUid + chatMessage.getStoredAt()))
                            .error(R.drawable.drawable_ic_chat_load_bubble_error)
                            .bitmapTransform(new CenterCrop(ChatActivity.this), new RoundedCornersTransformation(ChatActivity.this,
                                    UiExtensions.dpToPixels(4, ChatActivity.this), 0, RoundedCornersTransformation.CornerType.OTHER_BOTTOM_LEFT))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .listener(new RequestListener<StorageReference, GlideDrawable>() {
                                @Override
                                public boolean onException(Exception e, StorageReference model, Target<GlideDrawable> target, boolean isFirstResource) {
                                    fileLeftViewHolder.progressBarFile.setVisibility(View.GONE);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(GlideDrawable resource, StorageReference model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                    fileLeftViewHolder.progressBarFile.setVisibility(View.GONE);
                                    return false;
                                }
                            }).into(fileLeftViewHolder.imageFilePreview);
                }
            }

            // Mirrors initLeftFileBubble, except that the load is tied to the row's context and
            // every corner is rounded except the bottom-right one.
            private void initRightFileBubble(Message chatMessage, FileRightViewHolder fileRightViewHolder, Boolean isRightFileDeleted) {
                StorageReference fileStorageRef = null;
                int imageType = R.drawable.drawable_ic_report_chat;
                String fileType = "";
                if (chatMessage.getType().equals("report")) {
                    fileType += getString(R.string.chat_report_messagetypetext);
                    imageType = R.drawable.drawable_ic_report_chat;
                } else if (chatMessage.getType().equals("prescription")) {
                    fileType += getString(R.string.chat_prescription_messagetypetext);
                    imageType = R.drawable.drawable_ic_prescription_chat;
                }
                if (TextUtils.isEmpty(chatMessage.getMimeType()) || chatMessage.getMimeType().contains("image")) {
                    fileType += " " + getString(R.string.separator_dot) + " Image";
                    fileStorageRef = FirebaseStorage.getInstance().getReference().child(chatMessage.getStoredAt());
                } else if (chatMessage.getMimeType().contains("pdf")) {
                    fileType += " " + getString(R.string.separator_dot) + " PDF";
                    fileStorageRef = FirebaseStorage.getInstance().getReference()
                            .child(chatMessage.getStoredAt() + "_preview");
                }
                fileRightViewHolder.textFileName.setText(chatMessage.getText());
                fileRightViewHolder.textFileType.setText(fileType);
                fileRightViewHolder.imageFileType.setImageDrawable(ContextCompat.getDrawable(ChatActivity.this, imageType));
                if ((isRightFileDeleted != null && isRightFileDeleted)) {
                    fileRightViewHolder.progressBarFile.setVisibility(View.GONE);
                    fileRightViewHolder.imageFilePreview.setImageDrawable(ContextCompat.getDrawable(ChatActivity.this, R.drawable.drawable_ic_chat_file_deleted));
                } else {
                    fileRightViewHolder.progressBarFile.setVisibility(View.VISIBLE);
                    Glide.with(fileRightViewHolder.itemView.getContext())
                            .using(new FirebaseImageLoader())
                            .load(fileStorageRef)
                            .crossFade()
                            .signature(new StringSignature(patientUid + chatMessage.getStoredAt()))
                            .error(R.drawable.drawable_ic_chat_load_bubble_error)
                            .bitmapTransform(new CenterCrop(ChatActivity.this), new RoundedCornersTransformation(ChatActivity.this,
                                    UiExtensions.dpToPixels(4, ChatActivity.this), 0, RoundedCornersTransformation.CornerType.OTHER_BOTTOM_RIGHT))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .listener(new RequestListener<StorageReference, GlideDrawable>() {
                                @Override
                                public boolean onException(Exception e, StorageReference model, Target<GlideDrawable> target, boolean isFirstResource) {
                                    fileRightViewHolder.progressBarFile.setVisibility(View.GONE);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(GlideDrawable resource, StorageReference model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                    fileRightViewHolder.progressBarFile.setVisibility(View.GONE);
                                    return false;
                                }
                            }).into(fileRightViewHolder.imageFilePreview);
                }
            }

            // A deleted file gets no click action. An image, or an empty MIME type, is preloaded
            // at bind time and opens ImageActivity. Every other MIME type opens PDFViewerActivity.
            // Until isSavedInFirebase is true, a click only shows a wait toast.
            private void attachClickListener(Boolean fileDeleted, Message chatMessage, View view) {
                if (fileDeleted != null && fileDeleted) {
                    view.setOnClickListener(null);
                } else if (TextUtils.isEmpty(chatMessage.getMimeType()) || chatMessage.getMimeType().contains("image")) {
                    MessageExtensions.preLoadImage(chatMessage, ChatActivity.this);
                    view.setOnClickListener(view1 -> {
                        if (!chatMessage.isSavedInFirebase()) {
                            showToast("Please wait until upload finishes");
                        } else {
                            startActivity(ImageActivity.createIntent(ChatActivity.this, chatMessage, patientUid));
                        }
                    });
                } else {
                    view.setOnClickListener(view1 -> {
                        if (!chatMessage.isSavedInFirebase()) {
                            showToast("Please wait until upload finishes");
                        } else {
                            startActivity(PDFViewerActivity.createIntent(ChatActivity.this, chatMessage, patientUid));
                        }
                    });
                }
            }


            // The header shows when the message is flagged for it, or when it sits at the last
            // position, which is the topmost row in this reversed list. For example, with 10
            // items, position 9 always shows its date.
            private void setDateHeader(Message chatMessage, int position, TextView textView) {
                if (chatMessage.getDateHeaderVisible() || position == getItemCount() - 1) {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(chatMessage.getDateCreatedAt());
                } else {
                    textView.setVisibility(View.GONE);
                }
            }

            // Shows the sent text in green normal type once the message is saved in Firebase, and
            // the sending text in grey italics before that.
            private void setSentStatus(Message chatMessage, TextView textView) {
                if (chatMessage.isSavedInFirebase()) {
                    textView.setText(R.string.chat_message_status_sent);
                    textView.setTypeface(null, Typeface.NORMAL);
                    textView.setTextColor(ContextCompat.getColor(ChatActivity.this, R.color.version_two_green));
                } else {
                    textView.setText(R.string.chat_message_status_sending);
                    textView.setTypeface(null, Typeface.ITALIC);
                    textView.setTextColor(ContextCompat.getColor(ChatActivity.this, R.color.version_two_grey));
                }
            }
        };
    }

    /**
     * Caches the outgoing file row's views once per holder and tints the spinner dark grey with
     * SRC_IN, so only its colour changes.
     */
    public static class FileRightViewHolder extends RecyclerView.ViewHolder {
        ImageView imageFilePreview;
        TextView textDateFooter;
        TextView textDateHeader;
        TextView textFileType;
        TextView textFileName;
        ImageView imageFileType;
        ProgressBar progressBarFile;
        ConstraintLayout constraintLayoutFileBubble;
        TextView textSentStatus;

        FileRightViewHolder(View itemView) {
            super(itemView);
            textDateFooter = itemView.findViewById(R.id.text_date_footer);
            textDateHeader = itemView.findViewById(R.id.text_date_header);
            imageFilePreview = itemView.findViewById(R.id.image_file_preview);
            textFileName = itemView.findViewById(R.id.text_file_name);
            textFileType = itemView.findViewById(R.id.text_file_type);
            textSentStatus = itemView.findViewById(R.id.text_sent_status);
            imageFileType = itemView.findViewById(R.id.image_file_type);
            progressBarFile = itemView.findViewById(R.id.progress_bar_file);
            constraintLayoutFileBubble = itemView.findViewById(R.id.constraint_layout_file_bubble);
            progressBarFile.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(itemView.getContext(), R.color.dark_grey), android.graphics.PorterDuff.Mode.SRC_IN);
        }

        /**
         * Passing false collapses the row to 0x0 and GONE, so it takes no space in the list.
         * Passing true restores wrap-content height and full width.
         */
        public void setVisibility(boolean isVisible) {
            RecyclerView.LayoutParams param = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (isVisible) {
                param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                param.width = ViewGroup.LayoutParams.MATCH_PARENT;
                itemView.setVisibility(View.VISIBLE);
            } else {
                itemView.setVisibility(View.GONE);
                param.height = 0;
                param.width = 0;
            }
            itemView.setLayoutParams(param);
        }
    }

    /**
     * Same as FileRightViewHolder but without a sent-status view, because incoming files show no
     * delivery state.
     */
    public static class FileLeftViewHolder extends RecyclerView.ViewHolder {
        TextView textDateFooter;
        TextView textDateHeader;
        ImageView imageFileType;
        ImageView imageFilePreview;
        TextView textFileName;
        TextView textFileType;
        ProgressBar progressBarFile;
        ConstraintLayout constraintLayoutFileBubble;

        FileLeftViewHolder(View itemView) {
            super(itemView);
            textDateFooter = itemView.findViewById(R.id.text_date_footer);
            textDateHeader = itemView.findViewById(R.id.text_date_header);
            imageFileType = itemView.findViewById(R.id.image_file_type);
            imageFilePreview = itemView.findViewById(R.id.image_file_preview);
            textFileName = itemView.findViewById(R.id.text_file_name);
            textFileType = itemView.findViewById(R.id.text_file_type);
            progressBarFile = itemView.findViewById(R.id.progress_bar_file);
            constraintLayoutFileBubble = itemView.findViewById(R.id.constraint_layout_file_bubble);
            progressBarFile.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(itemView.getContext(), R.color.dark_grey), android.graphics.PorterDuff.Mode.SRC_IN);
        }

        public void setVisibility(boolean isVisible) {
            RecyclerView.LayoutParams param = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (isVisible) {
                param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                param.width = ViewGroup.LayoutParams.MATCH_PARENT;
                itemView.setVisibility(View.VISIBLE);
            } else {
                itemView.setVisibility(View.GONE);
                param.height = 0;
                param.width = 0;
            }
            itemView.setLayoutParams(param);
        }
    }

    /**
     * Holds the outgoing text row's views, including the sent status that setSentStatus updates.
     */
    public static class MessageRightViewHolder extends RecyclerView.ViewHolder {
        TextView textChatMessage;
        TextView textDateFooter;
        TextView textDateHeader;
        TextView textSentStatus;
        RelativeLayout bubbleWrapper;

        MessageRightViewHolder(View itemView) {
            super(itemView);
            textDateHeader = itemView.findViewById(R.id.text_date_header);
            textChatMessage = itemView.findViewById(R.id.text_chat_message);
            textSentStatus = itemView.findViewById(R.id.text_sent_status);
            bubbleWrapper = itemView.findViewById(R.id.message_wrapper);
            textDateFooter = itemView.findViewById(R.id.text_date_footer);
        }
    }

    /**
     * Holds the incoming text row's views, without a sent status.
     */
    public static class MessageLeftViewHolder extends RecyclerView.ViewHolder {
        TextView textChatMessage;
        TextView textDateFooter;
        TextView textDateHeader;
        RelativeLayout bubbleWrapper;

        MessageLeftViewHolder(View itemView) {
            super(itemView);
            textDateHeader = itemView.findViewById(R.id.text_date_header);
            textChatMessage = itemView.findViewById(R.id.text_chat_message);
            bubbleWrapper = itemView.findViewById(R.id.message_wrapper);
            textDateFooter = itemView.findViewById(R.id.text_date_footer);
        }
    }

    /**
     * Holds the broadcast row's views, which initRightBroadcastBubble configures, and tints its
     * spinner the same way as the file rows.
     */
    public static class BroadcastRightViewHolder extends RecyclerView.ViewHolder {
        TextView textSentStatus;
        ConstraintLayout constraintLayoutBroadcastBubble;
        TextView textBroadcastMessage;
        ImageView imageBroadcastPreview;
        TextView textDateHeader;
        TextView textDateFooter;
        ProgressBar progressBarBroadcast;

        BroadcastRightViewHolder(View itemView) {
            super(itemView);
            textDateFooter = itemView.findViewById(R.id.text_date_footer);
            textDateHeader = itemView.findViewById(R.id.text_date_header);
            textBroadcastMessage = itemView.findViewById(R.id.text_broadcast_message);
            textSentStatus = itemView.findViewById(R.id.text_sent_status);
            imageBroadcastPreview = itemView.findViewById(R.id.image_broadcast_preview);
            progressBarBroadcast = itemView.findViewById(R.id.progress_bar_broadcast);
            constraintLayoutBroadcastBubble = itemView.findViewById(R.id.constraint_layout_broadcast_bubble);
            progressBarBroadcast.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(itemView.getContext(), R.color.dark_grey), android.graphics.PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Input is trimmed before the check, so whitespace-only text such as "   " keeps the button
     * disabled. Enabled, clickable, background and text colour always change together.
     */
    protected void changeButtonState(EditText messageInput, Button button) {

        if (messageInput.getText().toString().trim().length() == 0) {
            button.setEnabled(false);
            button.setClickable(false);
            button.setBackgroundResource(R.drawable.drawable_chat_send_button_disabled);
            button.setTextColor(ContextCompat.getColor(this, R.color.light_grey));
        } else {
            button.setEnabled(true);
            button.setClickable(true);
            button.setBackgroundResource(R.drawable.drawable_chat_send_button_enabled);
            button.setTextColor(ContextCompat.getColor(this, R.color.white));
        }
    }

    /**
     * The patient and doctor ids are captured once, when the sheet is built. The callback
     * dispatches on the tapped model's button text resource, so these comparisons must use the
     * same string ids as createBottomSheetModels. It returns Unit.INSTANCE to satisfy the Kotlin
     * callback type.
     */
    private BottomSheetPicker initBottomSheet() {
        String patientId = getIntent().getStringExtra(EXTRA_PATIENT_UID);
        String doctorId = getUid();
        BottomSheetPicker picker = new BottomSheetPicker(this);
        picker.setHeading(R.string.files_add_heading);
        picker.initBottomSheetModels(createBottomSheetModels(), bottomSheetModel -> {
            if (bottomSheetModel.getButtonTextRes() == R.string.files_add_button_report) {
                startActivity(AddFileActivity.createIntent(ChatActivity.this, FileCategory.REPORT,
                        FileOrigin.MESSAGES, UserType.DOCTOR.name().toLowerCase(),
                        patientId, doctorId, "com.zentaza.doctalk.app.doctor"));
            } else if (bottomSheetModel.getButtonTextRes() == R.string.files_add_button_prescription) {
                startActivity(AddFileActivity.createIntent(ChatActivity.this, FileCategory.PRESCRIPTION,
                        FileOrigin.MESSAGES, UserType.DOCTOR.name().toLowerCase(),
                        patientId, doctorId, "com.zentaza.doctalk.app.doctor"));
            } else if (bottomSheetModel.getButtonTextRes() == R.string.files_share_existing_button) {
                startActivity(ShareExistingFileActivity.createIntent(ChatActivity.this, patientId, doctorId,
                        UserType.DOCTOR.name().toLowerCase()));
            }
            // The sheet is hidden after any tap, including one that matches no known button.
            picker.hideBottomSheet();
            return Unit.INSTANCE;
        });
        return picker;
    }

    /**
     * The list order here is the order passed to the picker: prescription, then report, then share
     * existing file.
     */
    private List<BottomSheetModel> createBottomSheetModels() {
        List<BottomSheetModel> models = new ArrayList<>();
        models.add(new BottomSheetModel(R.color.records_add_prescription_button,
                R.string.files_add_button_prescription,
                R.drawable.drawable_button_add_prescription));
        models.add(new BottomSheetModel(R.color.records_add_report_button,
                R.string.files_add_button_report,
                R.drawable.drawable_button_add_report));
        models.add(new BottomSheetModel(R.color.records_share_existing_file_button,
                R.string.files_share_existing_button,
                R.drawable.drawable_button_share_existing_file));
        return models;
    }

    public void sendMessage(View view) {
        // Long.MIN_VALUE marks a missing extra. When the extra is present, every send from this
        // screen logs a response time measured from the same last-message time to now, both in
        // UTC.
        Long lastMessageSentAt = getIntent().getLongExtra(EXTRA_LAST_MESSAGE_CREATED_AT, Long.MIN_VALUE);
        if (!lastMessageSentAt.equals(Long.MIN_VALUE)) {
            LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC);
            LocalDateTime lastMessageSent = Instant.ofEpochMilli(lastMessageSentAt)
                    .atOffset(ZoneOffset.UTC)
                    .toLocalDateTime();
            AnalyticsManager.client.logDurationEvent(
                    AnalyticsManager.EventType.DOCTOR_CHAT_RESPONSE_TIME, lastMessageSent, now);
        }
        AnalyticsManager.client.logEvent(AnalyticsManager.EventType.CHAT_SEND_MESSAGE_CLICKED);
        // The trimmed text is captured before the input is cleared. Clearing it fires the watcher,
        // which disables send again.
        Message message = new Message(messageInput.getText().toString().trim(), "text", 0L, "doctor", false);
        messageInput.setText("");
        DatabaseReference messagesRef = DoctorApplication.getFirebaseRootReference()
                .child(FirebaseBranch.MESSAGES.getSimpleName()).child(getUid() + "|"
                        + getIntent().getStringExtra(EXTRA_PATIENT_UID));
        // Pushes under the same "doctorUid|patientUid" key as the adapter's query. Success clears
        // the archived flag, and errors go to the crash logger.
        Observable<Map<String, Object>> observable = MessageModel.INSTANCE.pushAndSetValue(messagesRef, message, mAdapter.getItemCount());
        addCreateSubscription(observable.subscribe(
                (task) -> resetArchiveStatus(),
                ErrorLogger.client::logCrash
        ));
        // Runs straight after subscribing to the push, not when it completes, and reads the
        // message as it is at that moment.
        lastMessageUpdates(message);
    }

    protected void lastMessageUpdates(Message message) {
        // The four summary fields are written together in one updateChildrenLocal call on the
        // doctor's chat entry for this patient.
        Map<String, Object> updates = new HashMap<>();
        updates.put("lastMessageCreatedAt", message.getCreatedAt());
        updates.put("lastMessageSentBy", "doctor");
        updates.put("lastMessageText", message.getText());
        updates.put("lastMessageType", message.getType());
        addCreateSubscription(
                databaseAPI.updateChildrenLocal(DoctorApplication.getFirebaseRootReference()
                        .child(FirebaseBranch.DOCTOR_CHATS.getSimpleName())
                        .child(getUid())
                        .child(getIntent().getStringExtra(EXTRA_PATIENT_UID)),
                        updates)
                        .subscribe());
        // Warns only when the server-corrected now is strictly past endsAt, for example endsAt
        // 5_000 and now 6_000. While currentTimestamp is still 0, no warning appears for a
        // positive endsAt.
        if (patientSubscription != null && patientSubscription.getEndsAt() != null && currentTimestamp > patientSubscription.getEndsAt()) {
            showToast("This patient's subscription is inactive. " +
                            "They will receive your messages but they won't be able to respond until they subscribe to you.",
                    Toast.LENGTH_LONG);
        }
    }

    /**
     * Writes {doctorUid: value} under FOREGROUND_STATUS. The value is the patient uid while this
     * screen is resumed and "false" once it pauses. It is skipped when there is no signed-in uid.
     */
    protected void setAppInForeground(String uid) {
        if (getUid() != null) {
            Map<String, Object> foregroundData = new HashMap<>();
            foregroundData.put(getUid(), uid);
            addCreateSubscription(databaseAPI.updateChildrenLocal(DoctorApplication.getFirebaseRootReference()
                    .child(FirebaseBranch.FOREGROUND_STATUS.getSimpleName()), foregroundData)
                    .subscribe());
        }
    }

}
