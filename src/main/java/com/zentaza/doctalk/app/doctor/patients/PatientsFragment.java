/*
 * Shows a doctor's patients in a RecyclerView with letter section headers, a text filter, round
 * profile thumbnails, and an empty state that offers to share the doctor's subscription code.
 * onViewCreated builds a PatientsAdapter whose row binding reads two things the fragment keeps:
 * the current search phrase and a uid-to-name map. An adapter observer switches from loading to
 * the list when rows arrive. View-long subscriptions go through addCreateViewSubscription, and
 * each patient row also holds its own subscription set, which is cleared whenever the row is bound
 * again. Search edits are debounced and rebind every row, and rows that do not match hide
 * themselves.
 */
package com.zentaza.doctalk.app.doctor.patients;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.zentaza.doctalk.app.doctor.DoctorApplication;
import com.zentaza.doctalk.app.doctor.R;
import com.zentaza.doctalk.app.doctor.addpatient.AddPatientActivity;
import com.zentaza.doctalk.app.doctor.analytics.AnalyticsManager;
import com.zentaza.doctalk.app.doctor.common.DoctorSubscriber;
import com.zentaza.doctalk.app.doctor.main.MainActivity;
import com.zentaza.doctalk.app.doctor.patientinformation.PatientInformationActivity;
import com.zentaza.doctalk.common.core.UiStateFragment;
import com.zentaza.doctalk.common.firebase.FirebaseBranch;
import com.zentaza.doctalk.common.firebase.FirebaseImageLoader;
import com.zentaza.doctalk.common.firebase.StorageLocation;
import com.zentaza.doctalk.common.helpers.ConnectionDetector;
import com.zentaza.doctalk.common.models.AddPatientEvent;
import com.zentaza.doctalk.common.models.DoctorProfile;
import com.zentaza.doctalk.common.ped.PatientData;
import com.zentaza.doctalk.common.repos.doctorprofiles.ProfileModel;
import com.zentaza.doctalk.common.repos.doctorprofiles.ShareSubscriptionCodeResult;
import com.zentaza.doctalk.common.rx.DatabaseAPI;
import com.zentaza.doctalk.common.rx.RxBus;
import com.zentaza.doctalk.common.uielements.GlideCircleTransformation;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.jakewharton.rxbinding2.widget.RxTextView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class PatientsFragment extends UiStateFragment {

    private EditText searchBar;
    /**
     * An empty phrase means no filter. Otherwise each row's full label, including any bracketed
     * name, is matched against it case-insensitively.
     */
    private String searchPhrase = "";
    /**
     * Keyed by patient uid. getPatientNameFromId looks names up here to append them in brackets to
     * row labels.
     */
    private HashMap<String, PatientData> patientNameMap = new HashMap<>();
    private CoordinatorLayout coordinatorLayout;
    /**
     * Assigned in onViewCreated and used by row binding to read each patient's image timestamp.
     */
    DatabaseAPI databaseAPI;
    private RecyclerView recyclerViewPatients;
    private RelativeLayout relativeLayoutEmptyPatients;
    private PatientsAdapter patientsRecyclerAdapter;
    /**
     * Kept as a field so that onDestroyView can unregister the same instance from the adapter.
     */
    private RecyclerView.AdapterDataObserver mDataObserver;
    private RxBus rxBus;

    public static PatientsFragment newInstance() {
        PatientsFragment fragment = new PatientsFragment();
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_patients;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance survives configuration changes, so searchPhrase and patientNameMap
        // persist while the views and adapter are rebuilt in onViewCreated.
        setRetainInstance(true);
        rxBus = RxBus.INSTANCE;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Dropping focus when the page is no longer visible keeps the search field from holding
        // focus. searchBar is null until the view exists.
        if (!isVisibleToUser) {
            if (searchBar != null) {
                searchBar.clearFocus();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        databaseAPI = DatabaseAPI.INSTANCE;

        ImageButton addPatient = view.findViewById(R.id.image_button_add_patient);
        coordinatorLayout = view.findViewById(R.id.coordinateLayout);

        recyclerViewPatients = view.findViewById(R.id.patients_recycler);
        relativeLayoutEmptyPatients = view.findViewById(R.id.relative_layout_empty_patients);
        patientsRecyclerAdapter = getRecyclerAdapter();

        // Both a full refresh and an insertion mean rows are present, so either one replaces the
        // loading or empty state with the list. This includes the refreshes that search edits
        // cause.
        mDataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                showContent();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                showContent();
            }
        };

        patientsRecyclerAdapter.getPatientsFromFirebase();

        recyclerViewPatients.setAdapter(patientsRecyclerAdapter);
        recyclerViewPatients.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerViewPatients.setHasFixedSize(true);

        patientsRecyclerAdapter.registerAdapterDataObserver(mDataObserver);

        addPatient.setOnClickListener(v -> {
            // Adding a patient needs the network. When offline, the user sees a snackbar and the
            // add screen is not opened.
            if (ConnectionDetector.INSTANCE.isNetworkAvailable(getContext())) {
                /* Analytics */
                AnalyticsManager.client.logEvent(AnalyticsManager.EventType.ADD_PATIENT_ICON_CLICKED);
                openAddPatientActivity();
            } else {
                showSnackBarWithoutCoordinatorLayout(getString(R.string.error_networkconnection));
            }
        });

        searchBar = view.findViewById(R.id.edit_text_search_patients);
        // The 300 ms debounce collapses a burst of keystrokes into one rebind, which fires 300 ms
        // after the last key. The debounce emits off the main thread, so observeOn brings the
        // result back before any view is touched.
        addCreateViewSubscription(RxTextView.textChanges(searchBar)
                .debounce(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(charSequence -> {
                    searchPhrase = searchBar.getText().toString();
                    // Rebinding every row makes the populate methods apply the new phrase: patient
                    // rows hide or show themselves, and headers hide while a phrase is set.
                    patientsRecyclerAdapter.notifyDataSetChanged();
                })
        );

        checkPatients();

        // The share button of the empty state asks for the share-code message below.
        view.findViewById(R.id.button_share_code_patients).setOnClickListener(v ->
                ProfileModel.INSTANCE.getShareButtonSubject().onNext(true));

        addCreateViewSubscription(ProfileModel.INSTANCE.getDoctorShareCodeMessage(getUid())
                .subscribe(result -> {
                    // Clicks pushed by another screen on top (the profile's share button) are
                    // that screen's to answer.
                    if (!isResumed()) {
                        return;
                    }
                    // Any result that is not Success is treated as Failure, and its message is
                    // toasted.
                    if (result instanceof ShareSubscriptionCodeResult.Success) {
                        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, ((ShareSubscriptionCodeResult.Success)result).getMessage());
                        Intent chooser = Intent.createChooser(sharingIntent, "Share your Subscription Code using");
                        // The check runs against the plain ACTION_SEND text intent. When no app
                        // can take it, an alert is shown instead of an empty chooser.
                        if (sharingIntent.resolveActivity(getActivity().getPackageManager())!= null) {
                            startActivity(chooser);
                        } else {
                            showAlertDialog("No Apps to share subscription code");
                        }
                    } else {
                        showToast(((ShareSubscriptionCodeResult.Failure)result).getMessage());
                    }
                })
        );
    }

    /**
     * This requires the host to be MainActivity, whose doctor profile supplies the fee that is
     * passed to AddPatientActivity. Any other host fails the cast.
     */
    private void openAddPatientActivity() {
        DoctorProfile doctorProfile = ((MainActivity) getActivity()).getDoctorProfile();
        Intent intent = AddPatientActivity.createIntent(getActivity(), doctorProfile.getFee());
        startActivity(intent);
    }

    /**
     * The screen starts in loading. When no rows are drawn yet, a one-time read decides the
     * outcome: a missing subscriber node gives the empty state. When the node exists, loading
     * stays until the adapter observer calls showContent.
     */
    private void checkPatients() {
        showLoading();
        if (recyclerViewPatients.getChildCount() == 0) {
            addCreateViewSubscription(PatientsModel.INSTANCE.checkPatientsExist(getUid())
                    .subscribe(aBoolean -> {
                        if (!aBoolean) {
                            showEmpty(R.drawable.activity_progress_icon_patients,
                                    R.string.progress_empty_patients_title,
                                    R.string.progress_empty_patients_text);
                        }
                    })
            );
        }
    }

    @Override
    protected void showContent() {
        super.showContent();
        relativeLayoutEmptyPatients.setVisibility(View.GONE);
        recyclerViewPatients.setVisibility(View.VISIBLE);
    }

    @Override
    protected void showEmpty(int emptyDrawableRes, int emptyTitle, int emptyDescription) {
        super.showContent();
        relativeLayoutEmptyPatients.setVisibility(View.VISIBLE);
        recyclerViewPatients.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        // The adapter is cleaned up and the observer unregistered with each view, because the
        // retained fragment builds a new adapter for the next view.
        super.onDestroyView();
        if (patientsRecyclerAdapter != null) {
            patientsRecyclerAdapter.cleanup();
            if (mDataObserver != null && patientsRecyclerAdapter != null) {
                patientsRecyclerAdapter.unregisterAdapterDataObserver(mDataObserver);
            }
        }
    }

    /**
     * Creates an adapter for the signed-in doctor's uid. It binds two kinds of row: patient rows,
     * which depend on searchPhrase and patientNameMap, and letter headers.
     */
    protected PatientsAdapter getRecyclerAdapter() {
        return new PatientsAdapter(getUid()) {
            @Override
            protected void populateDoctorSubscriberViewHolder(@NonNull PatientsAdapter.DoctorSubscriberViewHolder viewHolder, @NonNull DoctorSubscriber model, int position, boolean shouldHideSeparator) {
                // The row's key is the patient's uid. It names the profile image node, the storage
                // path, RxBus matches, and the information screen.
                String patientId = getRef(position);
                // Ends the lookups of the patient this row showed before; the view's end ends them too.
                viewHolder.getSubscriptions().clear();
                addCreateViewSubscription(viewHolder.getSubscriptions());
                String fullPatientName = "";
                // Label rules: a non-empty case number combines the case number and full name
                // through a string resource. Without one, a blank full name falls back to the
                // unavailable-name format filled with the mobile number, and otherwise the plain
                // full name is used.
                if (model.getCaseNumber() != null && model.getCaseNumber().length() > 0) {
                    fullPatientName = getString(R.string.patients_name_with_case_number, model.getCaseNumber(), model.getFullName());
                } else {
                    if (TextUtils.isEmpty(model.getFullName())) {
                        fullPatientName = String.format(PatientsFragment.this.getString(R.string.patient_name_unavailable), model.getMobileNumber());
                    } else {
                        fullPatientName = model.getFullName();
                    }
                }
                // The bracketed suffix is empty unless patientNameMap holds the uid. This combined
                // label is both shown and used for search matching.
                String fullPatientNameWithLPName = fullPatientName + getPatientNameFromId(patientId);
                viewHolder.getTextPatientName().setText(fullPatientNameWithLPName);

                DatabaseReference databaseReference = DoctorApplication.getFirebaseRootReference()
                        .child(FirebaseBranch.PATIENT_PROFILES.getSimpleName())
                        .child(patientId)
                        .child("profileImageLastUpdatedOn");
                // startWith(0) shows the placeholder at once. The one-time read then emits the
                // stored timestamp, or 0 when the node is missing, so each bind loads an image
                // twice.
                viewHolder.getSubscriptions().add(databaseAPI.observeSingleValue(databaseReference)
                        .map(dataSnapshot -> {
                            if (dataSnapshot.exists()) {
                                return dataSnapshot.getValue(Long.class);
                            }
                            return new Long(0);
                        })
                        .startWith(new Long(0))
                        .subscribe(timeLong -> loadImage(viewHolder.getImagePatientProfilePic(), patientId, timeLong)));

                // This is a fixed copy of the label without the suffix. Rebuilding from it on each
                // event keeps the suffix from stacking up, and it is also the name passed to the
                // information screen.
                String baseFullPatientName = fullPatientName;
                // When an AddPatientEvent arrives for this row's uid, compared without case, the
                // label is rebuilt with the map's current bracketed name.
                viewHolder.getSubscriptions().add(rxBus.toObserverable()
                            .subscribe(o -> {
                                if (o instanceof AddPatientEvent) {
                                    AddPatientEvent patient = (AddPatientEvent) o;
                                    if (patientId.equalsIgnoreCase(patient.uid)) {
                                        String finalFullPatientName = baseFullPatientName;
                                        finalFullPatientName += getPatientNameFromId(patientId);
                                        viewHolder.getTextPatientName().setText(finalFullPatientName);
                                    }
                                }
                            })
                );

                // Search functionality
                if (searchPhrase.length() != 0) {
                    // For example, the phrase "AB" matches any label containing "ab". A
                    // non-matching row is hidden and returns before its click listener is set.
                    if (!fullPatientNameWithLPName.toLowerCase().contains(searchPhrase.toLowerCase())) {
                        viewHolder.setVisibility(false);
                        return;
                    }
                    // While a filter is active, every visible row shows its separator, and
                    // shouldHideSeparator is ignored.
                    viewHolder.getViewPatientSeparator().setVisibility(View.VISIBLE);
                } else {
                    viewHolder.getViewPatientSeparator().setVisibility(shouldHideSeparator ? View.GONE : View.VISIBLE);
                }
                // A recycled holder may have been hidden by an earlier filter, so every row that
                // reaches this point is made visible again.
                viewHolder.setVisibility(true);
                // The click logs the source screen and patient uid, then opens the information
                // screen with the label that has no bracketed suffix.
                viewHolder.getParentView().setOnClickListener(v -> {
                    Map<String, String> map = new HashMap<>();
                    map.put("origin", "patients");
                    map.put("patientUid", patientId);
                    AnalyticsManager.client.logEvent(AnalyticsManager.EventType.PATIENT_PROFILE_INFORMATION_CLICKED, map);
                    startActivity(PatientInformationActivity.createIntent(getActivity(), baseFullPatientName, patientId, false, model.getMobileNumber()));
                });
            }

            @Override
            protected void populateSectionHeaderViewHolder(@NonNull PatientsAdapter.SectionViewHolder viewHolder, @NonNull SectionHeader model, int position) {
                // Letter headers are hidden whenever a phrase is set and are shown again with
                // their letter once it is cleared.
                if (searchPhrase.length() != 0) {
                    viewHolder.setVisibility(false);
                } else {
                    viewHolder.setVisibility(true);
                    viewHolder.getTextSectionHeader().setText(model.getCharacter());
                }
            }
        };
    }


    /**
     * This returns without loading when the fragment has no activity, as when a database result
     * arrives after detaching.
     */
    private void loadImage(ImageView imageView, String key, Long lastUpdatedCacheTimestamp) {
        if (getActivity() == null) {
            return;
        }

        // A timestamp of 0 (no node, or the startWith value) draws the circular placeholder. Any
        // other value loads PROFILE_PICTURES/key/thumbnail from Firebase Storage.
        if (lastUpdatedCacheTimestamp != 0) {
            StorageReference profileImageStorageReference = FirebaseStorage.getInstance().getReference()
                    .child(StorageLocation.PROFILE_PICTURES.getSimpleName())
                    .child(key)
                    .child("thumbnail");

            Glide.with(getActivity())
                    .using(new FirebaseImageLoader())
                    .load(profileImageStorageReference)
                    .thumbnail(0.5f)
                    .crossFade()
                    .signature(new StringSignature(key + Long.toString(lastUpdatedCacheTimestamp)))
                    .placeholder(R.drawable.drawable_ic_patient_image_placeholder)
                    .error(R.drawable.drawable_ic_patient_image_placeholder)
                    .bitmapTransform(new GlideCircleTransformation(getActivity().getApplicationContext()))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        } else {
            Glide.with(getActivity())
                    .load(R.drawable.drawable_ic_patient_image_placeholder)
                    .thumbnail(0.5f)
                    .crossFade()
                    .bitmapTransform(new GlideCircleTransformation(getActivity().getApplicationContext()))
                    .into(imageView);
        }
    }

    /**
     * This returns "" when the uid has no entry. Names of up to 9 characters stay whole. A
     * 10-character name keeps its first 8 characters plus "...", giving " (" + 8 characters +
     * "...)".
     */
    private String getPatientNameFromId(String uid) {
        String fullPatientName = "";
        PatientData patientData = patientNameMap.get(uid);
        if (patientData != null) {
            String patientName = patientData.getName();
            if (patientName.length() > 9) {
                patientName = patientName.substring(0, 8) + "...";
            }
            fullPatientName += (" (" + patientName);
            fullPatientName += ")";
        }
        return fullPatientName;
    }
}
