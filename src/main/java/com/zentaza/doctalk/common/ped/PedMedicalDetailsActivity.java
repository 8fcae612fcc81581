/*
 * Lists the family-member profiles stored under the secondary-profile branch for the patient key
 * passed in the intent, and lets non-doctor owners add new ones through a dialog. onCreate builds
 * a Firebase-backed recycler adapter and an existence check on the same node. The screen leaves
 * its loading state when the check finds data or when the adapter inserts rows, and it shows the
 * empty state when the node is absent. Each row serializes its PatientData to JSON for the detail
 * and chart screens. The add dialog validates its fields in a fixed order, stores sex and
 * relationship as 1-based indexes into their string arrays, and pushes the result through
 * DatabaseAPI.
 */
package com.zentaza.doctalk.common.ped;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zentaza.doctalk.common.R;
import com.zentaza.doctalk.common.core.UiStateActivity;
import com.zentaza.doctalk.common.core.UserType;
import com.zentaza.doctalk.common.extensions.ThreeTenBpExtensions;
import com.zentaza.doctalk.common.firebase.FirebaseBranch;
import com.zentaza.doctalk.common.firebase.FirebaseRecyclerAdapter;
import com.zentaza.doctalk.common.rx.DatabaseAPI;
import com.zentaza.doctalk.common.uielements.SelectedAutoCompleteTextView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;

import io.intercom.com.google.gson.GsonBuilder;

import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.DateTimeFormatter;

public class PedMedicalDetailsActivity extends UiStateActivity {
    /**
     * Kept as a field so onDestroy can call cleanup on it and unregister the observer from it.
     */
    private FirebaseRecyclerAdapter<PatientData, DataViewHolder> adapter;
    /**
     * Held so the same instance that was registered can be unregistered in onDestroy.
     */
    private RecyclerView.AdapterDataObserver adapterDataObserver;
    /**
     * Read from the intent in onCreate. It is the path segment for both the list query and the
     * existence check, and it is forwarded to the row screens.
     */
    private String patientUid;
    private static final String EXTRA_ACCOUNT_UID = "patientUid";
    private static final String EXTRA_APP_OWNER = "EXTRA_APP_OWNER";
    /**
     * Replaced each time the date field is clicked or gains focus, so only the latest picker is
     * held.
     */
    private DatePickerDialog datePickerDialog;

    /**
     * Builds the launch intent. onCreate uses the patient key as a database path segment, and
     * onCreateOptionsMenu reads appOwner back as a Serializable to decide whether the add menu
     * appears.
     */
    public static Intent createIntent(Context context, String patientUid, UserType appOwner) {
        Intent intent = new Intent(context, PedMedicalDetailsActivity.class);
        intent.putExtra(EXTRA_ACCOUNT_UID, patientUid);
        intent.putExtra(EXTRA_APP_OWNER, appOwner);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.activity_ped_medical_details);
            actionBar.setHomeAsUpIndicator(R.drawable.drawable_ic_cross_black);
        }

        RecyclerView mRecycler = findViewById(R.id.linked_profile_recycler);
        patientUid = getIntent().getStringExtra(EXTRA_ACCOUNT_UID);

        // The query covers every child under this patient's secondary-profile node, so each pushed
        // profile becomes one row.
        adapter = getFirebaseAdapter(
                FirebaseDatabase.getInstance().getReference()
                        .child(FirebaseBranch.SECONDARY_PROFILE.getSimpleName())
                        .child(patientUid));
        // Only insertions are observed. The first rows to arrive replace the loading or empty view
        // with content, even if checkData has not answered yet.
        adapterDataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                showContent();
            }
        };
        adapter.registerAdapterDataObserver(adapterDataObserver);

        mRecycler.addItemDecoration(new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL));
        mRecycler.setAdapter(adapter);
        LinearLayoutManager mManager = new LinearLayoutManager(this);
        mRecycler.setLayoutManager(mManager);

        // Loading stays until checkData reports on the node or the adapter inserts its first row,
        // whichever comes first.
        showLoading();
        checkData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // If the extra is absent the cast yields null, which is not DOCTOR, so the menu is shown.
        UserType appOwner = (UserType) getIntent().getSerializableExtra(EXTRA_APP_OWNER);
        // Returning false keeps the options menu hidden, so a doctor has no path to enterData.
        if (appOwner == UserType.DOCTOR) {
            return false;
        } else {
            getMenuInflater().inflate(R.menu.menu_ped_medical_details, menu);
            return true;
        }
    }

    /**
     * The adapter inflates the linked-profile row layout for each child of the query and binds its
     * PatientData into a DataViewHolder.
     */
    private FirebaseRecyclerAdapter<PatientData, DataViewHolder> getFirebaseAdapter(Query query) {
        return new FirebaseRecyclerAdapter<PatientData, DataViewHolder>(
                PatientData.class,
                R.layout.layout_item_linked_profile,
                DataViewHolder.class,
                query) {
            @Override
            protected void populateViewHolder(DataViewHolder viewHolder, final PatientData model, int position) {
                viewHolder.textName.setText(model.getName());
                // Relationship is stored as an int and mapped to a label here. Unmatched values
                // show "Relationship Unknown".
                viewHolder.textRelationship.setText(getTextFor(model.getRelationship()));
                // The model is serialized with Gson so SecondaryProfileDetailsActivity can rebuild
                // it from the "patientDetails" extra. The lambda captures this row's model, so
                // rebinding a recycled holder replaces the listener with the new row's data.
                viewHolder.textDetails.setOnClickListener(v -> {
                    Intent intent = new Intent(PedMedicalDetailsActivity.this, SecondaryProfileDetailsActivity.class);
                    intent.putExtra("patientUid", patientUid);
                    intent.putExtra("patientDetails", new GsonBuilder().create().toJson(model));
                    PedMedicalDetailsActivity.this.startActivity(intent);
                });
                // The chart screen gets the same JSON payload as the detail screen, plus the
                // patient key.
                viewHolder.textGrowthChart.setOnClickListener(v -> {
                    Intent intent = new Intent(PedMedicalDetailsActivity.this, PedChartsActivity.class);
                    intent.putExtra("patient uid", patientUid);
                    intent.putExtra("patientDetails", new GsonBuilder().create().toJson(model));
                    PedMedicalDetailsActivity.this.startActivity(intent);
                });
            }


            @Override
            public void onBindViewHolder(DataViewHolder viewHolder, int position) {
                super.onBindViewHolder(viewHolder, position);
            }
        };
    }

    /**
     * Compares the stored int with each Relationship constant in the order Son, GrandSon,
     * GrandDaughter, Daughter, and the first match wins. Any other value yields "Relationship
     * Unknown".
     */
    private String getTextFor(int relationship) {
        String relationString = "";
        if (relationship == PatientData.Relationship.Son.getRelation())
            relationString += "Son";
        else if (relationship == PatientData.Relationship.GrandSon.getRelation())
            relationString += "Grandson";
        else if (relationship == PatientData.Relationship.GrandDaughter.getRelation())
            relationString += "Granddaughter";
        else if (relationship == PatientData.Relationship.Daughter.getRelation())
            relationString += "Daughter";
        else relationString += "Relationship Unknown";
        return relationString;
    }

    /**
     * Watches the same node as the adapter but maps each snapshot to whether it exists. An empty
     * branch therefore shows the empty state instead of an endless loader, and a stream error
     * shows the error state.
     */
    private void checkData() {
        addCreateSubscription(DatabaseAPI.INSTANCE.observeValueEvent(
                FirebaseDatabase.getInstance().getReference()
                        .child(FirebaseBranch.SECONDARY_PROFILE.getSimpleName())
                        .child(patientUid))
                .map(DataSnapshot::exists)
                .subscribe(dataExists -> {
                    if (dataExists) {
                        showContent();
                    } else
                        showEmpty(R.drawable.drawable_ic_ped_medical_details,
                                R.string.ped_medical_details_empty_data_title,
                                R.string.ped_medical_details_empty_data_text);
                }, throwable -> showError()));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ped_medical_details;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cleanup detaches the adapter from its query. The null checks guard against fields that
        // onCreate never assigned.
        if (adapter != null) {
            adapter.cleanup();
            if (adapterDataObserver != null) {
                adapter.unregisterAdapterDataObserver(adapterDataObserver);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
        } else if (itemId == R.id.menu_add_profile) {
            enterData();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Builds and shows the add-family-member dialog and wires its dropdowns and date picker. On a
     * valid submit it converts the form to PatientData and saves it.
     */
    private void enterData() {

        LayoutInflater mInflater;
        mInflater = (LayoutInflater) getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the Dialog supplies its own container through
        // setContentView.
        View mView = mInflater.inflate(R.layout.layout_add_ped_data_dialog, null);
        // The chosen date is written with this pattern: day without padding, full month name,
        // four-digit year. The saved dob is that text.
        DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("d MMMM yyyy");

        final Dialog mDialog = new Dialog(this);
        mDialog.setTitle("Add Family Member");
        mDialog.setContentView(mView);
        mDialog.setCancelable(true);
        mDialog.show();

        TextInputLayout nameTIL, genderTIL, relTIL, dobTIL;
        EditText nameEdText, dobEdText, allEdText, healEdText;

        SelectedAutoCompleteTextView genderTextView, relTextView;
        Button addButton;

        nameTIL = mView.findViewById(R.id.ped_chart_popup_child_name_til);
        nameEdText = mView.findViewById(R.id.ped_chart_popup_child_name_edittext);
        dobTIL = mView.findViewById(R.id.ped_chart_popup_child_dob_til);
        dobEdText = mView.findViewById(R.id.ped_chart_popup_child_dob_edittext);
        genderTIL = mView.findViewById(R.id.ped_chart_popup_child_gender_til);
        genderTextView = mView.findViewById(R.id.ped_chart_popup_child_gender_actv);
        relTIL = mView.findViewById(R.id.ped_chart_popup_child_rel_til);
        relTextView = mView.findViewById(R.id.ped_chart_popup_child_rel_actv);
        addButton = mView.findViewById(R.id.ped_chart_popup_next);
        allEdText = mView.findViewById(R.id.edit_text_allergies);
        healEdText = mView.findViewById(R.id.edit_text_medical_history);

        // Dropdown entries come from the sex string array. The saved value is later the 1-based
        // index of the chosen text in this array.
        ArrayAdapter<String> genderAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_dropdown_item_1line, getResources().getStringArray(R.array.ped_chart_popup_child_sex_spinner));


        // Clicking or focusing opens the list at once, so the user picks an entry rather than
        // typing.
        if (genderTIL != null) {
            genderTextView.setAdapter(genderAdapter);
            genderTextView.setOnClickListener(v -> genderTextView.showDropDown());
            genderTextView.setOnFocusChangeListener((v, hasFocus) -> genderTextView.showDropDown());
        }

        // Same setup for relationship, backed by the array whose index is stored in PatientData.
        ArrayAdapter<String> relAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_dropdown_item_1line, getResources().getStringArray(R.array.ped_chart_popup_child_rel_spinner));
        if (relTIL != null) {
            relTextView.setAdapter(relAdapter);
            relTextView.setOnClickListener(v -> relTextView.showDropDown());
            relTextView.setOnFocusChangeListener((v, hasFocus) -> relTextView.showDropDown());
        }

        // Date of birth picker; future dates are rejected
        dobEdText.setOnClickListener(v -> {
            LocalDateTime currentDate = LocalDateTime.now();
            // DatePickerDialog months run 0 to 11 while LocalDateTime uses 1 to 12, hence +1 here
            // and -1 for the initial month. A picker month of 2 becomes month 3.
            datePickerDialog = new DatePickerDialog(this, (datePickerView, year, monthOfYear, dayOfMonth) -> {
                // Uses midnight of the chosen day and compares it with the time captured when the
                // picker opened, so today itself passes.
                LocalDateTime selectedDate = LocalDateTime.of(year, monthOfYear+1, dayOfMonth, 0, 0);
                if (selectedDate.isAfter(currentDate)) {
                    showToast(getString(R.string.date_picker_invalid_date_selected));
                } else {
                    dobEdText.setText(selectedDate.format(dateTimeFormatter));
                }
            }, currentDate.getYear(), currentDate.getMonthValue()-1, currentDate.getDayOfMonth());
            datePickerDialog.setTitle(R.string.ped_chart_popup_child_dob);
            // Limits the calendar to the current moment, on top of the isAfter check in the
            // callback.
            datePickerDialog.getDatePicker().setMaxDate(ThreeTenBpExtensions.toEpochMilli(currentDate));
            datePickerDialog.show();
        });
        // Gaining focus also opens the picker, so moving into the field behaves like a click.
        // Losing focus does nothing.
        dobEdText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                LocalDateTime currentDate = LocalDateTime.now();
                datePickerDialog = new DatePickerDialog(this, (datePickerView, year, monthOfYear, dayOfMonth) -> {
                    LocalDateTime selectedDate = LocalDateTime.of(year, monthOfYear+1, dayOfMonth, 0, 0);
                    if (selectedDate.isAfter(currentDate)) {
                        showToast(getString(R.string.date_picker_invalid_date_selected));
                    } else {
                        dobEdText.setText(selectedDate.format(dateTimeFormatter));
                    }
                }, currentDate.getYear(), currentDate.getMonthValue()-1, currentDate.getDayOfMonth());
                datePickerDialog.setTitle(R.string.ped_chart_popup_child_dob);
                datePickerDialog.getDatePicker().setMaxDate(ThreeTenBpExtensions.toEpochMilli(currentDate));
                datePickerDialog.show();
            }
        });

        // Clears all four errors first so a message from an earlier attempt does not linger once
        // that field is fixed.
        addButton.setOnClickListener(v -> {
            nameTIL.setError("");
            genderTIL.setError("");
            relTIL.setError("");
            dobTIL.setError("");
            nameTIL.setErrorEnabled(false);
            genderTIL.setErrorEnabled(false);
            relTIL.setErrorEnabled(false);
            dobTIL.setErrorEnabled(false);

            // Checks date of birth, sex, relationship and name in that order, and only the first
            // failing field gets an error per tap. Allergies and medical history may be left
            // empty.
            if (dobEdText.getText().toString().isEmpty()) {
                dobTIL.setErrorEnabled(true);
                dobTIL.setError("Please Enter " + getString(R.string.ped_chart_popup_child_dob));
            } else if (!genderTextView.isSelectionFromPopUp()) {
                genderTIL.setErrorEnabled(true);
                genderTIL.setError("Please Enter " + getString(R.string.ped_chart_popup_child_sex));
            } else if (!relTextView.isSelectionFromPopUp()) {
                relTIL.setErrorEnabled(true);
                relTIL.setError("Please Enter " + getString(R.string.ped_chart_popup_child_relationship));
            } else if (nameEdText.getText().toString().isEmpty()) {
                nameTIL.setErrorEnabled(true);
                nameTIL.setError("Please Enter " + getString(R.string.ped_chart_popup_child_name));
            } else {
                // Relationship and sex are stored as 1-based positions in their arrays.
                // getPosition returns 0 when the text matches no entry.
                PatientData patientData =
                        new PatientData(nameEdText.getText().toString(),
                                getPosition(getResources().
                                        getStringArray(R.array.ped_chart_popup_child_rel_spinner), relTextView.getText().toString()),
                                dobEdText.getText().toString(),
                                getPosition(getResources().
                                        getStringArray(R.array.ped_chart_popup_child_sex_spinner), genderTextView.getText().toString()));
                patientData.setAllergies(allEdText.getText().toString());
                patientData.setHealthHistory(healEdText.getText().toString());
                setPedData(patientData);
                // Dismissed right after starting the save. setPedData's progress and alert dialogs
                // report the outcome.
                mDialog.dismiss();
            }
        });
    }

    // Returns the 1-based position of the matching entry, or 0 if none matches
    private int getPosition(String[] stringArray, String s) {
        int selectedRelation = 0;
        int i = 0;

        // The counter goes up before the comparison, so the first entry is 1. For entries
        // {"A","B","C"} and s "b", the case-insensitive match gives 2.
        for (String relation : stringArray) {
            i++;
            if (relation.equalsIgnoreCase(s)) {
                selectedRelation = i;
                break;
            }

        }
        return selectedRelation;
    }

    /**
     * Pushes the profile as a new child under the secondary-profile branch, keyed by getUid(). The
     * progress dialog is hidden on both completion and error, and an error also shows an alert.
     */
    private void setPedData(PatientData pediatricPatientData) {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference()
                .child(FirebaseBranch.SECONDARY_PROFILE.getSimpleName())
                .child(getUid());
        showProgressDialog("Adding Data");
        addCreateSubscription(DatabaseAPI.INSTANCE.pushAndSetValueLocal(ref, pediatricPatientData)
                .subscribe(() -> {
                    hideProgressDialog();
                }, throwable -> {
                    hideProgressDialog();
                    showAlertDialog(this, "Error");
                }));
    }

    /**
     * Holds the four text views of one linked-profile row. They are looked up once per inflated
     * row so populateViewHolder binds without repeated lookups.
     */
    public static class DataViewHolder extends RecyclerView.ViewHolder {

        TextView textGrowthChart;
        TextView textName;
        TextView textRelationship;
        TextView textDetails;

        public DataViewHolder(View itemView) {
            super(itemView);
            textGrowthChart = itemView.findViewById(R.id.text_growth_chart);
            textName = itemView.findViewById(R.id.text_name);
            textRelationship = itemView.findViewById(R.id.text_relationship);
            textDetails = itemView.findViewById(R.id.text_details);
        }
    }
}
