/*
 * Shows growth percentile charts for the children stored under an account's node in the Firebase
 * secondary-profile branch, and records new measurements for them. onCreate configures the chart
 * and calls checkForData. An empty node starts enterData, whose profile flows into
 * setPatientProfileWithData, which saves one measurement through setPedData for a new child or
 * updatePedData for an existing one. Each save shows percentiles, then loadExistingData rereads
 * all children into the action-bar spinner and dataRefKeyMap. Choosing a child picks a tab set by
 * sex and age band, and each tab redraws the one shared chart through setChartData. Ages are
 * stored as days and plotted in months up to five years, in years beyond.
 */
package com.zentaza.doctalk.common.ped;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zentaza.doctalk.common.R;
import com.zentaza.doctalk.common.analytics.ErrorLogger;
import com.zentaza.doctalk.common.core.BaseActivity;
import com.zentaza.doctalk.common.firebase.FirebaseBranch;
import com.zentaza.doctalk.common.models.AddPatientEvent;
import com.zentaza.doctalk.common.rx.DatabaseAPI;
import com.zentaza.doctalk.common.rx.RxBus;
import com.zentaza.doctalk.common.uielements.SelectedAutoCompleteTextView;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.vlonjatg.progressactivity.ProgressActivity;

import io.intercom.com.google.gson.GsonBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import rx.Subscriber;

/**
 * Extends BaseActivity, whose showProgressDialog, hideProgressDialog, showAlertDialog, getUid and
 * addCreateSubscription are used throughout. Every progress dialog shown before a database call
 * here is hidden again in both the success and the error path.
 */
public class PedChartsActivity extends BaseActivity {

    /**
     * Intent extra key for the account node whose children are shown. A missing or empty value
     * makes onCreate fall back to getUid().
     */
    public static final String PATIENT_ID_EXTRA = "patient uid";

    /**
     * Shared by every setChartData call. Each call swaps its data and left-axis limit lines rather
     * than building a new chart, so settings made in onCreate persist across tabs and children.
     */
    private LineChart mChart;
    /**
     * Last path segment of every database read and write in this class. It is fixed once in
     * onCreate and never changed afterwards.
     */
    private String patientUid;
    /**
     * Parsed from the patientDetails extra. It is only used to preselect the matching child in the
     * spinner when no child was just saved, and it stays null when the extra is absent or parsing
     * fails.
     */
    private PatientData patientProfileData;
    /**
     * Its tabs are rebuilt and its listener replaced by each setupTabsFor method. A tab's position
     * is the tag later handed to setChartData.
     */
    private TabLayout tabLayout;
    /**
     * Assigned only in onCreateOptionsMenu, so the menu must exist before setupActionBarForData or
     * the add-data item touches it. Its adapter first holds reference-chart labels and is later
     * replaced by one holding PatientData items.
     */
    private Spinner pedChartsSpinner;
    /**
     * Recreated on every tap or focus gain of the birth-date field; only the latest picker is kept
     * here.
     */
    private DatePickerDialog datePickerDialog;
    /**
     * Created in enterData before any date-picker callback can fire. It turns a picked date into
     * day, full month name and year in US English, and that string is what PatientData stores as
     * the birth date and what setActionBarItem later compares.
     */
    private SimpleDateFormat dateFormatter;
    /**
     * Maps each child's name joined to its relationship onto that child's Firebase key.
     * loadExistingData fills it and addData reads it to address updates. Two children with the
     * same name and relationship share one entry, and the one read later wins.
     */
    private HashMap<String,String> dataRefKeyMap = new HashMap<>();
    /**
     * Shows the empty state when a child has no data points. It is hidden whenever a child's chart
     * is drawn.
     */
    private ProgressActivity progressActivity;
    /**
     * Axis caption set by setAxesLabels; it is hidden together with the chart in showEmpty and
     * shown again by setChartForPatient.
     */
    private TextView xAxisTextView;
    private TextView yAxisTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_ped_charts);

        // This id chooses whose child profiles are read and written. An absent or empty extra
        // means the id returned by getUid().
        this.patientUid = getIntent().getStringExtra(PATIENT_ID_EXTRA);
        if (this.patientUid == null || this.patientUid.isEmpty()) {
            this.patientUid = getUid();
        }
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowTitleEnabled(false);
        }

        this.progressActivity = findViewById(R.id.progress_activity);
        this.tabLayout = findViewById(R.id.ped_tabs);
        this.xAxisTextView = findViewById(R.id.ped_chart_xaxis_text);
        this.yAxisTextView = findViewById(R.id.ped_chart_yaxis_text);

        this.mChart = findViewById(R.id.ped_chart);
        // Chart-wide settings are made once here. setChartData later replaces only the data and
        // the limit lines, so everything set below carries over to every tab and child.
        this.mChart.setBackgroundColor(Color.WHITE);
        // no description text
        this.mChart.getDescription().setEnabled(false);
        // enable touch gestures
        this.mChart.setTouchEnabled(true);
        // enable scaling and dragging
        this.mChart.setDragEnabled(true);
        this.mChart.setScaleEnabled(true);
        // With pinch zoom off, MPAndroidChart scales the X and Y axes independently.
        this.mChart.setPinchZoom(false);
        // draw the grid background
        this.mChart.setDrawGridBackground(true);
        // Touches farther than 300 dp from a value do not highlight it.
        this.mChart.setMaxHighlightDistance(300);

        XAxis xl = this.mChart.getXAxis();
        xl.setEnabled(true);
        // Thirteen labels, not forced onto exact positions. setChartData raises this to 15 when it
        // draws a child aged five or under.
        xl.setLabelCount(13,false);
        xl.setTextColor(Color.BLACK);
        xl.setPosition(XAxis.XAxisPosition.TOP);
        xl.setDrawGridLines(true);
        xl.setAxisLineColor(Color.BLACK);

        YAxis rightAxis = this.mChart.getAxisRight();
        rightAxis.setLabelCount(10,false);
        rightAxis.setTextColor(Color.BLACK);
        rightAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        rightAxis.setDrawGridLines(true);
        rightAxis.setAxisLineColor(Color.BLACK);
        // Leaves 2 percent of the axis range free below the lowest value, on both Y axes.
        rightAxis.setSpaceBottom(2f);

        // The left axis is the one that carries the percentile limit lines and the latest-value
        // marker added in setChartData.
        YAxis leftAxis = this.mChart.getAxisLeft();
        leftAxis.setLabelCount(10,false);
        leftAxis.setTextColor(Color.BLACK);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setDrawGridLines(true);
        leftAxis.setAxisLineColor(Color.BLACK);
        leftAxis.setSpaceBottom(2f);

        // Starts the asynchronous existence check. Its result decides between listing stored
        // children and asking for a first child's profile.
        checkForData();

        // JSON of a child profile supplied by the caller, mapped onto PatientData by Gson. A null
        // string leaves the field null, and a malformed one is caught and logged as a crash report
        // without stopping the screen.
        String patientDetailsAsString = getIntent().getStringExtra("patientDetails");
        try {
            this.patientProfileData = new GsonBuilder().create().fromJson(patientDetailsAsString, PatientData.class);
        } catch (Exception e) {
            ErrorLogger.client.logCrash(e);
        }
    }

    /**
     * Probes whether the account node holds anything. Only that existence flag is passed on, and
     * the progress dialog covers the wait.
     */
    private void checkForData() {
        showProgressDialog("Loading...");
        DatabaseReference secondaryProfilesRef = FirebaseDatabase.getInstance().getReference().child(FirebaseBranch.SECONDARY_PROFILE.getSimpleName()).child(this.patientUid);
        // The snapshot is reduced to exists(), which is true when the node has a value. An empty
        // node therefore leads to enterData.
        DatabaseAPI.INSTANCE.observeSingleValue(secondaryProfilesRef).map(dataSnapshot -> dataSnapshot.exists()).subscribe(new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                hideProgressDialog();
                // The progress dialog is hidden in both paths, so it never stays up behind the
                // error alert.
                showAlertDialog(PedChartsActivity.this, e.getMessage());
            }

            @Override
            public void onNext(Boolean dataExists) {
                hideProgressDialog();
                if(dataExists) {
                    // Null means no child was just saved, so setupActionBarForData falls back to
                    // patientProfileData for preselection.
                    loadExistingData(null);
                }
                else {
                    // No stored child yet, so start the two-dialog flow that creates the first
                    // profile.
                    enterData();
                }
            }
        });
    }

    /**
     * First of two dialogs for a new child. It collects name, birth date, sex, relationship,
     * allergies and medical history, then hands the PatientData to setPatientProfileWithData with
     * a null reference, so the profile is saved as a new child only once a measurement is added.
     */
    private void enterData() {
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View mView = mInflater.inflate(R.layout.layout_add_ped_data_dialog, null);
        // Must exist before either date-picker callback runs, as both format through this field.
        dateFormatter = new SimpleDateFormat("d MMMM yyyy", Locale.US);

        final Dialog mDialog = new Dialog(PedChartsActivity.this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(mView);
        // Cancelling here saves nothing, because no write happens until the measurement dialog
        // completes.
        mDialog.setCancelable(true);
        mDialog.show();

        TextInputLayout childName_TIL = mView.findViewById(R.id.ped_chart_popup_child_name_til);
        EditText childNameEditText = mView.findViewById(R.id.ped_chart_popup_child_name_edittext);
        TextInputLayout childDOB_TIL = mView.findViewById(R.id.ped_chart_popup_child_dob_til);
        EditText childDOBEditText = mView.findViewById(R.id.ped_chart_popup_child_dob_edittext);
        TextInputLayout childSex_TIL = mView.findViewById(R.id.ped_chart_popup_child_gender_til);
        SelectedAutoCompleteTextView childSexACTV = mView.findViewById(R.id.ped_chart_popup_child_gender_actv);
        TextInputLayout childRel_TIL = mView.findViewById(R.id.ped_chart_popup_child_rel_til);
        SelectedAutoCompleteTextView childRelACTV = mView.findViewById(R.id.ped_chart_popup_child_rel_actv);
        Button next_button = mView.findViewById(R.id.ped_chart_popup_next);

        final EditText allergiesEditText = mView.findViewById(R.id.edit_text_allergies);
        final EditText medicalHistoryEditText = mView.findViewById(R.id.edit_text_medical_history);

        ArrayAdapter<String> sexAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, getResources().getStringArray(R.array.ped_chart_popup_child_sex_spinner));
        // The check is on the surrounding layout while the adapter goes on the text view inside
        // it. Tapping the field, or any focus change in or out, opens the list, since validation
        // later demands a selection from that popup.
        if(childSex_TIL != null) {
            childSexACTV.setAdapter(sexAdapter);
            childSexACTV.setOnClickListener(click -> childSexACTV.showDropDown());
            childSexACTV.setOnFocusChangeListener((view, hasFocus) -> childSexACTV.showDropDown());
        }


        ArrayAdapter<String> relAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, getResources().getStringArray(R.array.ped_chart_popup_child_rel_spinner));
        if(childRel_TIL != null) {
            childRelACTV.setAdapter(relAdapter);
            childRelACTV.setOnClickListener(click -> childRelACTV.showDropDown());
            childRelACTV.setOnFocusChangeListener((view, hasFocus) -> childRelACTV.showDropDown());

        }

        // A tap opens a picker preset to today. The picked day is set with hour and minute zero,
        // then formatted into the field, so the field is normally filled through the picker.
        childDOBEditText.setOnClickListener(view -> {
            Calendar newCalendar = Calendar.getInstance();
            datePickerDialog = new DatePickerDialog(PedChartsActivity.this, (datePickerView, year, monthOfYear, dayOfMonth) -> {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth,0,0);
                childDOBEditText.setText(dateFormatter.format(newDate.getTime()));
            }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.setTitle(R.string.ped_chart_popup_child_dob);
            datePickerDialog.show();
        });
        // Same picker as the tap handler, but opened only when focus is gained, not when it is
        // lost.
        childDOBEditText.setOnFocusChangeListener((v, hasFocus) -> {
            if(hasFocus) {
                Calendar newCalendar = Calendar.getInstance();
                datePickerDialog = new DatePickerDialog(PedChartsActivity.this, (datePickerView, year, monthOfYear, dayOfMonth) -> {
                    Calendar newDate = Calendar.getInstance();
                    newDate.set(year, monthOfYear, dayOfMonth,0,0);
                    childDOBEditText.setText(dateFormatter.format(newDate.getTime()));
                }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.setTitle(R.string.ped_chart_popup_child_dob);
                datePickerDialog.show();
            }
        });

        next_button.setOnClickListener(v -> {
            //reset errors
            childName_TIL.setError("");
            childSex_TIL.setError("");
            childRel_TIL.setError("");
            childDOB_TIL.setError("");

            // Disabling error display as well as blanking the text removes what a previous failed
            // attempt left, so only the current failure shows.
            childName_TIL.setErrorEnabled(false);
            childSex_TIL.setErrorEnabled(false);
            childRel_TIL.setErrorEnabled(false);
            childDOB_TIL.setErrorEnabled(false);

            // Checked in this order: birth date, sex, relationship, name. Only the first failing
            // field gets an error per tap, so fixing several problems takes several taps.
            if(childDOBEditText.getText().toString().isEmpty()) {
                childDOB_TIL.setErrorEnabled(true);
                childDOB_TIL.setError("Please Enter " + getString(R.string.ped_chart_popup_child_dob));
            }
            else if(!childSexACTV.isSelectionFromPopUp()) {
                childSex_TIL.setErrorEnabled(true);
                childSex_TIL.setError("Please Enter " + getString(R.string.ped_chart_popup_child_sex));
            }
            else if(!childRelACTV.isSelectionFromPopUp()) {
                childRel_TIL.setErrorEnabled(true);
                childRel_TIL.setError("Please Enter " + getString(R.string.ped_chart_popup_child_relationship));
            }
            else if(childNameEditText.getText().toString().isEmpty()) {
                childName_TIL.setErrorEnabled(true);
                childName_TIL.setError("Please Enter " + getString(R.string.ped_chart_popup_child_name));
            }
            else {
                // Relationship and sex are stored as 1-based positions in their resource arrays,
                // computed by getPosition, not as text. The birth date stays the formatted string
                // from the picker.
                PatientData patientData = new PatientData(childNameEditText.getText().toString(),
                        getPosition(getResources().getStringArray(R.array.ped_chart_popup_child_rel_spinner),childRelACTV.getText().toString()),
                        childDOBEditText.getText().toString(), getPosition(getResources().getStringArray(R.array.ped_chart_popup_child_sex_spinner),childSexACTV.getText().toString()));

                patientData.setAllergies(allergiesEditText.getText().toString());
                patientData.setHealthHistory(medicalHistoryEditText.getText().toString());

                // The null reference selects the push path: the measurement dialog becomes
                // non-cancelable, and the profile is saved only together with its first data
                // point.
                setPatientProfileWithData(patientData,null);
                // Closed only after the measurement dialog is already showing, so a dialog is on
                // screen throughout.
                mDialog.dismiss();
            }
        });
    }

    /**
     * Returns the 1-based position of the first case-insensitive match, or 0 when nothing matches.
     * For items A, B, C and text b, the loop counts 1, then 2, matches and returns 2; for text x
     * it returns 0. Duplicate items resolve to the first.
     */
    private int getPosition(String[] stringArray, String string) {
        int position = 0;
        int index = 0;
        for (String stringItem : stringArray) {
            // Incrementing before the comparison keeps 0 free to mean no match.
            ++index;
            if (stringItem.equalsIgnoreCase(string)) {
                position = index;
                break;
            }
        }
        return position;
    }

    //1. A 'null' dbRef pushes the data as a new profile into FirebaseDatabase (dialog not cancelable)
    //2. A non-'null' dbRef updates the profile stored at dbRef
    private void setPatientProfileWithData(PatientData data, DatabaseReference dbRef){

        // Second dialog, for one measurement. Age comes from three spinners whose selected
        // positions are used directly as counts of weeks, months and years.
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View mView = mInflater.inflate(R.layout.layout_add_ped_datapoint_dialog, null);

        final Dialog mDialog = new Dialog(PedChartsActivity.this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(mView);

        if (dbRef == null) {
            mDialog.setCancelable(false);
        }
        else {
            mDialog.setCancelable(true);
        }
        mDialog.show();

        TextView child_age = mView.findViewById(R.id.ped_chart_popup_age);
        Spinner child_weeks_spinner = mView.findViewById(R.id.ped_chart_popup_child_age_weeks_spinner);
        Spinner child_months_spinner = mView.findViewById(R.id.ped_chart_popup_child_age_months_spinner);
        Spinner child_years_spinner = mView.findViewById(R.id.ped_chart_popup_child_age_years_spinner);
        TextInputLayout child_height_TIL = mView.findViewById(R.id.ped_chart_popup_child_height_til);
        TextInputLayout child_weight_TIL = mView.findViewById(R.id.ped_chart_popup_child_weight_til);
        TextInputLayout child_headcirc_TIL = mView.findViewById(R.id.ped_chart_popup_child_headcirc_til);
        EditText child_height = mView.findViewById(R.id.ped_chart_popup_child_height_edittext);
        EditText child_weight = mView.findViewById(R.id.ped_chart_popup_child_weight_edittext);
        EditText child_head_circ = mView.findViewById(R.id.ped_chart_popup_child_headcirc_edittext);
        Button calculate_button = mView.findViewById(R.id.ped_chart_popup_calculate);

        // Head circumference is only asked for up to five years and zero months. A years position
        // over 5, or exactly 5 with any months, hides the field: 5 years 0 months keeps it
        // visible, while 5 years 2 months hides it.
        child_years_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(position >5 || ((position == 5) && (child_months_spinner.getSelectedItemPosition() >0))) {
                    child_headcirc_TIL.setVisibility(View.GONE);
                }
                else {
                    child_headcirc_TIL.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Age needs at least one non-zero spinner, and height and weight are required. Head
        // circumference is required under the exact complement of the visibility rule above.
        // Because both spinners are reread here, the rule holds even if the months changed after
        // the field's visibility was set. A field holding only a decimal point counts as empty.
        calculate_button.setOnClickListener(v -> {
            if((child_weeks_spinner.getSelectedItemPosition() == 0) && (child_months_spinner.getSelectedItemPosition() == 0) &&
                    (child_years_spinner.getSelectedItemPosition() == 0)) {
                // An all-zero age would store 0 days, so it is rejected by tinting the age caption
                // red instead of setting a field error.
                child_age.setTextColor(Color.RED);
            }
            else if(child_height.getText().toString().replace(".", "").isEmpty()) {
                child_height.setError(getString(R.string.ped_charts_popup_child_height_error));
            }
            else if(child_weight.getText().toString().replace(".", "").isEmpty()) {
                child_weight.setError(getString(R.string.ped_charts_popup_child_weight_error));
            }
            else if((child_years_spinner.getSelectedItemPosition() <= 5) && ((child_years_spinner.getSelectedItemPosition() != 5) || (child_months_spinner.getSelectedItemPosition() <=0))
                    && child_head_circ.getText().toString().replace(".", "").isEmpty()) {
                child_head_circ.setError(getString(R.string.ped_chart_popup_child_headcirc_error));
            }
            else {
                PediatricPatientDataPoint patientDataPoint = new PediatricPatientDataPoint();

                // Height is taken in centimetres and weight in kilograms, as calcBMI assumes and
                // as the Cms and Kgs axis captions state.
                patientDataPoint.height = Double.valueOf(child_height.getText().toString());
                patientDataPoint.weight = Double.valueOf(child_weight.getText().toString());

                try {
                    // Empty text makes Double.valueOf throw NumberFormatException, which maps to
                    // null, so an unmeasured head circumference is stored as null. A hidden field
                    // is still read, so text typed before it was hidden is saved.
                    patientDataPoint.headCirc = Double.valueOf(child_head_circ.getText().toString());
                } catch (NumberFormatException e) {
                    patientDataPoint.headCirc = null;
                }

                // Age is the spinner positions as elapsed days. See calcAgeInLong and getAgeValue.
                patientDataPoint.age = calcAgeInLong(child_weeks_spinner.getSelectedItemPosition(), child_months_spinner.getSelectedItemPosition(), child_years_spinner.getSelectedItemPosition());
                // BMI is stored with the point rather than recomputed on display; see calcBMI for
                // the units.
                patientDataPoint.BMI = calcBMI(patientDataPoint.height, patientDataPoint.weight);

                // Profiles built in enterData, or read back without points, have a null list. It
                // is created on demand so the new point can be appended.
                if (data.getPediatricPatientDataPoints() == null) {
                    data.setPediatricPatientDataPoints(new ArrayList<>());
                }
                // This mutates the PatientData passed in. For updates that object is the spinner's
                // selected item, so the in-memory item already holds the point before the write
                // finishes.
                data.getPediatricPatientDataPoints().add(patientDataPoint);

                // Both branches write the whole PatientData with all its points; the branch only
                // decides between a new child and overwriting an existing one.
                if (dbRef == null) {
                    setPedData(data, patientDataPoint);
                }
                else {
                    updatePedData(dbRef, data, patientDataPoint);
                }
                // Dismissed at once. The progress dialog and the result are handled by setPedData
                // or updatePedData.
                mDialog.dismiss();
            }
        });
    }

    /**
     * Overwrites the existing child at dbRef with the full profile. On success it shows the new
     * point's percentiles and rereads all children, preselecting this one; on failure it shows a
     * generic error.
     */
    private void updatePedData(DatabaseReference dbRef, PatientData patientData, PediatricPatientDataPoint patientDataPoint) {
        showProgressDialog("Adding Data Point");

        // The first lambda runs when the write completes without a value, the second when it
        // fails.
        DatabaseAPI.INSTANCE.setValueLocal(dbRef, patientData).subscribe(() -> {
            hideProgressDialog();
            // Percentiles are computed for the point just added; the reread that follows redraws
            // the chart with it.
            displayPercentilesFor(patientData, patientDataPoint);
            loadExistingData(patientData);
        }, throwable -> {
            hideProgressDialog();
            showAlertDialog(PedChartsActivity.this, "Error");
        });
    }

    private void setPedData(PatientData data, PediatricPatientDataPoint patientDataPoint) {
        // The account node itself, not a child key: the new profile goes beneath it through
        // pushAndSetValueLocal.
        DatabaseReference dbRef = FirebaseDatabase.getInstance().getReference().child(FirebaseBranch.SECONDARY_PROFILE.getSimpleName()).child(this.patientUid);

        showProgressDialog("Adding Data");

        // Unlike updatePedData, this subscription is registered through addCreateSubscription.
        // Success and failure are handled exactly as there.
        addCreateSubscription(DatabaseAPI.INSTANCE.pushAndSetValueLocal(dbRef, data).subscribe(() -> {
            hideProgressDialog();
            displayPercentilesFor(data, patientDataPoint);
            loadExistingData(data);
        }, throwable -> {
            hideProgressDialog();
            showAlertDialog(PedChartsActivity.this, "Error");
        }));
    }

    /**
     * Builds the alert text, one line per measure. Head circumference is listed only when the
     * latest point is five years or younger, matching getHCPercentile, which has tables for that
     * band only.
     */
    private void displayPercentilesFor(PatientData patientData, PediatricPatientDataPoint patientDataPoint) {
        String percMessage = "Percentiles: \n";
        percMessage += "Height"+": "+getHeightPercentile(patientData,patientDataPoint)+"\n";
        percMessage += "Weight"+": "+getWeightPercentile(patientData,patientDataPoint)+"\n";
        percMessage += "BMI"+": "+getBMIPercentile(patientData,patientDataPoint)+"\n";
        if(!patientAgeAbove5Yrs(patientData)) {
            percMessage += "Head Circumference"+": "+getHCPercentile(patientData,patientDataPoint)+"\n";
        }
        showAlertDialog(PedChartsActivity.this,percMessage);
    }

    /**
     * Always uses the 0-to-5 tables. Callers reach it only for children in that band or from the
     * head circumference tab, which exists only in the 0-to-5 tab sets.
     */
    private String getHCPercentile(PatientData patientData, PediatricPatientDataPoint patientDataPoint) {
        String percString = "";
        float age = getAgeValue(patientData,patientDataPoint.age);
        // Any sex value other than Male's, including an unset one, takes the girls' tables; the
        // same rule holds in every percentile method and in setChartForPatient.
        if(patientData.getSex() == PatientData.Sex.Male.getSex()) {//Boys
            percString = getPercStringFor(patientDataPoint.headCirc, age, PediatricChartData.getBoysHC0TO5Data(), PediatricChartData.PERC_HC_DATA_BELOW_5);
        }
        else { //Girls
            percString = getPercStringFor(patientDataPoint.headCirc, age, PediatricChartData.getGirlsHC0TO5Data(), PediatricChartData.PERC_HC_DATA_BELOW_5);
        }
        return percString;
    }

    /**
     * The table is chosen by sex and by the age band of the latest point. getAgeValue uses that
     * same band, so the age is passed in months for the 0-to-5 tables and in years for the 5-to-18
     * ones.
     */
    private String getWeightPercentile(PatientData patientData, PediatricPatientDataPoint patientDataPoint) {
        String percString = "";
        float age = getAgeValue(patientData,patientDataPoint.age);
        if(patientData.getSex() == PatientData.Sex.Male.getSex()) {//Boys
            if(patientAgeAbove5Yrs(patientData)) {//age>5
                percString = getPercStringFor(patientDataPoint.weight, age, PediatricChartData.getBoysWT5TO18Data(), PediatricChartData.PERC_WT_DATA_ABOVE_5);
            }
            else { //age<=5
                percString = getPercStringFor(patientDataPoint.weight, age, PediatricChartData.getBoysWT0TO5Data(), PediatricChartData.PERC_WT_DATA_BELOW_5);
            }
        }
        else { //Girls
            if(patientAgeAbove5Yrs(patientData)) {//age>5
                percString = getPercStringFor(patientDataPoint.weight, age, PediatricChartData.getGirlsWT5TO18Data(), PediatricChartData.PERC_WT_DATA_ABOVE_5);
            }
            else { //age<=5
                percString = getPercStringFor(patientDataPoint.weight, age, PediatricChartData.getGirlsWT0TO5Data(), PediatricChartData.PERC_WT_DATA_BELOW_5);
            }
        }
        return percString;
    }

    /**
     * Above five, boys and girls have separate BMI percentile lists; at five and under both share
     * one list.
     */
    private String getBMIPercentile(PatientData patientData, PediatricPatientDataPoint patientDataPoint) {
        String percString = "";
        float age = getAgeValue(patientData,patientDataPoint.age);
        if(patientData.getSex() == PatientData.Sex.Male.getSex()) {//Boys
            if(patientAgeAbove5Yrs(patientData)) {//age>5
                percString = getPercStringFor(patientDataPoint.BMI, age, PediatricChartData.getBoysBMI5TO18Data(), PediatricChartData.PERC_BMI_DATA_ABOVE_5_BOYS);
            }
            else { //age<=5
                percString = getPercStringFor(patientDataPoint.BMI, age, PediatricChartData.getBoysBMI0TO5Data(), PediatricChartData.PERC_BMI_DATA_BELOW_5);
            }
        }
        else { //Girls
            if(patientAgeAbove5Yrs(patientData)) {//age>5
                percString = getPercStringFor(patientDataPoint.BMI, age, PediatricChartData.getGirlsBMI5TO18Data(), PediatricChartData.PERC_BMI_DATA_ABOVE_5_GIRLS);
            }
            else { //age<=5
                percString = getPercStringFor(patientDataPoint.BMI, age, PediatricChartData.getGirlsBMI0TO5Data(), PediatricChartData.PERC_BMI_DATA_BELOW_5);
            }
        }
        return percString;
    }

    /**
     * Same sex and band choice as the weight and BMI versions, applied to the height tables.
     */
    private String getHeightPercentile(PatientData patientData, PediatricPatientDataPoint patientDataPoint) {
        String percString = "";
        float age = getAgeValue(patientData,patientDataPoint.age);
        if(patientData.getSex() == PatientData.Sex.Male.getSex()) {//Boys
            if(patientAgeAbove5Yrs(patientData)) {//age>5
                percString = getPercStringFor(patientDataPoint.height, age, PediatricChartData.getBoysHT5TO18Data(), PediatricChartData.PERC_HT_DATA_ABOVE_5);
            }
            else { //age<=5
                percString = getPercStringFor(patientDataPoint.height, age, PediatricChartData.getBoysHT0TO5Data(), PediatricChartData.PERC_HT_DATA_BELOW_5);
            }
        }
        else { //Girls
            if(patientAgeAbove5Yrs(patientData)) {//age>5
                percString = getPercStringFor(patientDataPoint.height, age, PediatricChartData.getGirlsHT5TO18Data(), PediatricChartData.PERC_HT_DATA_ABOVE_5);
            }
            else { //age<=5
                percString = getPercStringFor(patientDataPoint.height, age, PediatricChartData.getGirlsHT0TO5Data(), PediatricChartData.PERC_HT_DATA_BELOW_5);
            }
        }
        return percString;
    }

    /**
     * Two nearest-neighbour steps: first the table row whose age key is closest to the age, then
     * the position in that row closest to the value. That position indexes the percentile list.
     */
    private String getPercStringFor(Double value, float age, Map<Double, ArrayList<Double>> chartData, ArrayList<Integer> percList) {
        Double indexKey = getClosestFromArrayFor((double)age,chartData.keySet());
        Integer indexVal = getClosestRangeFor(value, chartData.get(indexKey));
        // For example, with row values 10, 12, 14 and value 12.4, the distances are 2.4, 0.4 and
        // 1.6, so position 1 is returned and described as the band between the first two
        // percentiles.
        return getPercString(indexVal,percList);
    }

    /**
     * Position 0 reads as less than the first percentile, a position at or past the list size as
     * more than the last, and any position i in between as the band from percentile i-1 to
     * percentile i. With percentiles 5, 50, 95, position 2 gives 50 - 95 percentile.
     */
    private String getPercString(Integer indexVal, ArrayList<Integer> percList) {
        String displayText = "";
        if(indexVal <= 0) {
            displayText = "Less than " + String.valueOf(percList.get(0)) + " percentile";
        }
        else if(indexVal >= percList.size()) {
            displayText = "More than " + String.valueOf(percList.get(percList.size() - 1)) + " percentile";
        }
        else {
            displayText = String.valueOf(percList.get(indexVal-1))+" - "+String.valueOf(percList.get(indexVal))+" percentile";
        }
        return displayText;
    }

    /**
     * Linear scan for the index of the nearest value. The strict less-than keeps the earlier index
     * on ties: for 11 in 10, 12, 14 the first two distances are both 1, and index 0 wins. An empty
     * list returns 0.
     */
    private Integer getClosestRangeFor(Double value, ArrayList<Double> list) {
        Integer index = 0;
        Integer closestIndex = 0;
        Double closestDistance = Double.MAX_VALUE;
        for(Double listVal : list) {
            Double distance = Math.abs(value - listVal);
            if(distance < closestDistance) {
                closestIndex = index;
                closestDistance = distance;
            }
            index++;
        }
        return closestIndex;
    }

    /**
     * Nearest key by absolute difference, scanned in the set's iteration order; ties keep the
     * first key met, and an empty set returns 0. For age 27.2 and keys 24, 27, 30, the distances
     * are 3.2, 0.2 and 2.8, so 27 is returned.
     */
    private Double getClosestFromArrayFor(Double age, Set<Double> ageSet) {
        Double closestDistance = Double.MAX_VALUE;
        Double closestKey = 0d;
        for(Double key : ageSet) {
            Double distance = Math.abs(age - key);
            if(distance < closestDistance) {
                closestDistance = distance;
                closestKey = key;
            }
        }
        return closestKey;
    }

    /**
     * Weight in kilograms over height in metres squared, with height arriving in centimetres,
     * hence the division by 100. For 120 cm and 24 kg: 24 / (1.2 × 1.2) ≈ 16.67. Under double
     * division a zero height gives Infinity, or NaN when the weight is also zero.
     */
    private Double calcBMI(Double height, Double weight) {
        return weight / ((height/100) * (height/100));
    }

    /**
     * Stores weeks, months and years as elapsed days (7-day weeks, 30-day months, 365-day years).
     * getAgeValue and patientAgeAbove5Yrs read the same days back, so the two sides must change
     * together.
     */
    private Long calcAgeInLong(int weeks, int months, int years) {
        // The product is formed in int and then widened; spinner positions keep it far below the
        // int limit. For 2 weeks and 6 years: 14 + 2190 = 2204 days.
        return (long) (weeks * 7 + months * 30 + years * 365);
    }

    /**
     * Reads every child under the account node once, records each child's key, then fills the
     * spinner. justAddedData, when set, is preselected after the list is shown.
     */
    private void loadExistingData(PatientData justAddedData) {
        // Filled inside onNext and handed to the spinner adapter, which keeps this same list.
        final List<PatientData> dataList = new ArrayList<>();
        Query query = FirebaseDatabase.getInstance().getReference().child(FirebaseBranch.SECONDARY_PROFILE.getSimpleName()).child(this.patientUid);
        DatabaseAPI.INSTANCE.observeSingleValue(query).subscribe(new Subscriber<DataSnapshot>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                showAlertDialog(PedChartsActivity.this, "Can't fetch data at this time");
            }

            @Override
            public void onNext(DataSnapshot dataSnapshot) {
                // Children are read in the snapshot's order, which becomes the spinner order.
                for(DataSnapshot child: dataSnapshot.getChildren()) {
                    PatientData data = child.getValue(PatientData.class);
                    dataList.add(data);
                    // The key is name and relationship joined with no separator, the same
                    // expression addData rebuilds for its lookup.
                    dataRefKeyMap.put(data.getName()+data.getRelationship(), child.getKey());

                    // One AddPatientEvent is sent per child read, and only while RxBus has
                    // observers.
                    if (RxBus.INSTANCE.hasObservers()) {
                        RxBus.INSTANCE.send(new AddPatientEvent(patientUid));
                    }
                }
                // An empty node gives an empty list, and so an empty spinner.
                displayData(dataList, justAddedData);
            }
        });
    }

    /**
     * Only step is setting up the spinner; chart drawing follows from the spinner's selection
     * listener.
     */
    private void displayData(final List<PatientData> dataList, PatientData justAddedData) {
        setupActionBarForData(dataList,justAddedData);
    }

    private void setupActionBarForData(final List<PatientData> dataList, PatientData justAddedData) {
        // Replaces the reference-chart adapter from onCreateOptionsMenu; from here on the
        // spinner's items are PatientData, which onOptionsItemSelected relies on. ArrayAdapter
        // shows each item through its toString.
        ArrayAdapter<PatientData> adapter = new ArrayAdapter<>(PedChartsActivity.this, R.layout.spinner_ped_chart_layout,dataList);
        this.pedChartsSpinner.setAdapter(adapter);
        // Replaces the reference-chart listener too, so a selection now draws the chosen child's
        // own charts.
        this.pedChartsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                PatientData data = dataList.get(position);
                setChartForPatient(data);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // A just-saved child is preselected ahead of the one passed in the intent. With neither,
        // the spinner keeps its default selection.
        if(justAddedData != null) {
            setActionBarItem(dataList,justAddedData);
        }
        else if(this.patientProfileData != null) {
            setActionBarItem(dataList,this.patientProfileData);
        }
    }

    /**
     * Matches by name and birth date, ignoring case; relationship is not compared here, unlike the
     * dataRefKeyMap key. When several items match, the last one is selected, as each match calls
     * setSelection again; with no match the selection is left unchanged.
     */
    private void setActionBarItem(List<PatientData> dataList, PatientData justAddedData) {
        int index = 0;
        for (PatientData data : dataList) {
            if(data.getName().equalsIgnoreCase(justAddedData.getName()) && data.getDob().equalsIgnoreCase(justAddedData.getDob())) {
                this.pedChartsSpinner.setSelection(index);
            }
            index++;
        }
    }

    /**
     * Opens the measurement dialog in update mode for the selected child. A null argument, from a
     * spinner still showing reference labels, does nothing.
     */
    private void addData(PatientData data) {
        if(data!=null) {
            String dataRefKey = dataRefKeyMap.get(data.getName()+data.getRelationship());
            // Path is the secondary-profile branch, then the account id, then the child key that
            // loadExistingData recorded for this name and relationship.
            DatabaseReference dbRef = FirebaseDatabase.getInstance().getReference().child(FirebaseBranch.SECONDARY_PROFILE.getSimpleName()).child(this.patientUid).child(dataRefKey);
            setPatientProfileWithData(data, dbRef);
        }
    }

    /**
     * A child without points gets the empty state. Otherwise the chart views are shown and tabs
     * are built for the child's sex and age band, which also draws the height tab.
     */
    private void setChartForPatient(PatientData data) {
        if(data.getPediatricPatientDataPoints() == null) {
            showEmpty();
        }
        else {
            this.tabLayout.setVisibility(View.VISIBLE);
            this.mChart.setVisibility(View.VISIBLE);
            this.progressActivity.setVisibility(View.GONE);
            this.xAxisTextView.setVisibility(View.VISIBLE);
            this.yAxisTextView.setVisibility(View.VISIBLE);
            if(data.getSex() == PatientData.Sex.Male.getSex()) {
                // The band comes from the latest point only, so once that point passes five years
                // the child switches to the 5-to-18 tabs and all its points are plotted in years.
                if (patientAgeAbove5Yrs(data)) {
                    setupTabsForBoys5to18(data);
                } else {
                    setupTabsForBoys0to5(data);
                }
            }
            else {
                if (patientAgeAbove5Yrs(data)) {
                    setupTabsForGirls5to18(data);
                } else {
                    setupTabsForGirls0to5(data);
                }
            }
        }
    }

    /**
     * Empty state for a child without points; the chart, tabs and axis captions are hidden so only
     * the message and image remain.
     */
    private void showEmpty() {
        this.progressActivity.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        this.progressActivity.showEmpty(ContextCompat.getDrawable(this, R.drawable.ped_chart_grey),getString(R.string.pedchart_nodata_title),getString(R.string.pedchart_nodata_text));
        this.tabLayout.setVisibility(View.GONE);
        this.mChart.setVisibility(View.GONE);
        this.xAxisTextView.setVisibility(View.GONE);
        this.yAxisTextView.setVisibility(View.GONE);
        this.progressActivity.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu and takes its action view as the spinner later reused by
        // setupActionBarForData. Until children load, it lists reference charts: position 0 draws
        // the boys' 5-to-18 charts and every other position the girls'.
        getMenuInflater().inflate(R.menu.ped_charts_menu, menu);

        MenuItem spinnerMenuItem = menu.findItem(R.id.ped_charts_spinner);
        this.pedChartsSpinner = (Spinner)spinnerMenuItem.getActionView();
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.ped_chart_spinnerarray, R.layout.spinner_ped_chart_layout);
        this.pedChartsSpinner.setAdapter(adapter);
        this.pedChartsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(position == 0) {
                    // A null patient makes setChartData draw only the percentile curves and limit
                    // lines, without a patient line, latest-value marker or axis captions.
                    setupTabsForBoys5to18(null);
                }
                else {
                    setupTabsForGirls5to18(null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        return true;
    }

    private void setDefaultDataForBoys5to18(PatientData patientData) {
        // Draws the height tab that setupTabsForBoys5to18 preselects, with the same limit lines as
        // that listener's case 0. The tab listener is added only after the tab is selected, so
        // this call supplies the first chart, and the two must be kept in step.
        setChartData(0,PediatricChartData.getBoysHT5TO18Data(), PediatricChartData.PERC_HT_DATA_ABOVE_5, patientData,
                getLimitLine(188,"97 percentile", LimitLine.LimitLabelPosition.RIGHT_TOP,getColorFromIndex(6)),
                getLimitLine(148,"3 percentile", LimitLine.LimitLabelPosition.RIGHT_BOTTOM,getColorFromIndex(0)));
    }

    private void setDefaultDataForGirls5to18(PatientData patientData) {
        // Same role as setDefaultDataForBoys5to18, for girls; its values match case 0 of
        // setupTabsForGirls5to18.
        setChartData(0,PediatricChartData.getGirlsHT5TO18Data(), PediatricChartData.PERC_HT_DATA_ABOVE_5, patientData,
                getLimitLine(171,"97 percentile", LimitLine.LimitLabelPosition.RIGHT_TOP,getColorFromIndex(6)),
                getLimitLine(143,"3 percentile", LimitLine.LimitLabelPosition.RIGHT_BOTTOM,getColorFromIndex(0)));
    }

    private void setDefaultDataForBoys0to5(PatientData patientData) {
        // Same role for boys up to five; its values match case 0 of setupTabsForBoys0to5.
        setChartData(0,PediatricChartData.getBoysHT0TO5Data(), PediatricChartData.PERC_HT_DATA_BELOW_5, patientData,
                getLimitLine(123,"99 percentile", LimitLine.LimitLabelPosition.RIGHT_TOP,getColorFromIndex(6)),
                getLimitLine(90,"1 percentile", LimitLine.LimitLabelPosition.RIGHT_BOTTOM,getColorFromIndex(0)));
    }

    private void setDefaultDataForGirls0to5(PatientData patientData) {
        // Same role for girls up to five; its values match case 0 of setupTabsForGirls0to5.
        setChartData(0,PediatricChartData.getGirlsHT0TO5Data(), PediatricChartData.PERC_HT_DATA_BELOW_5, patientData,
                getLimitLine(122,"99 percentile", LimitLine.LimitLabelPosition.RIGHT_TOP,getColorFromIndex(6)),
                getLimitLine(90,"1 percentile", LimitLine.LimitLabelPosition.RIGHT_BOTTOM,getColorFromIndex(0)));
    }

    private void setLegend() {
        // Legend at the top right, outside the plot and stacked vertically. It is reapplied after
        // each setData, so every redraw gets the same layout.
        Legend l = this.mChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        l.setDrawInside(false);
        l.setYEntrySpace(5f);
        l.setYOffset(150f);
    }

    private void setupTabsForGirls0to5(final PatientData data) {
        // Rebuilds the four tabs for girls up to five and installs a listener bound to this child.
        // Tab positions 0 to 3 become the tags that setChartData, setAxesLabels, getLineData and
        // getLegendLimitLine read as height, weight, BMI and head circumference.
        this.tabLayout.removeAllTabs();
        TabLayout.Tab height = this.tabLayout.newTab();
        height.setText("HEIGHT");
        // Selected as it is added, before the listener below exists, so this selection draws
        // nothing; setDefaultDataForGirls0to5 at the end does it.
        this.tabLayout.addTab(height,0,true);

        TabLayout.Tab weight = this.tabLayout.newTab();
        weight.setText("WEIGHT");
        this.tabLayout.addTab(weight,1);

        TabLayout.Tab bmi = this.tabLayout.newTab();
        bmi.setText("BMI");
        this.tabLayout.addTab(bmi,2);

        TabLayout.Tab headcirc = this.tabLayout.newTab();
        headcirc.setText("HEAD CIRC");
        this.tabLayout.addTab(headcirc,3);

        // Drops the previous listener, which captured the previous child's data.
        this.tabLayout.clearOnTabSelectedListeners();
        this.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each case pairs a table with its percentile list and two fixed limit lines.
                // Changing case 0 means changing setDefaultDataForGirls0to5 as well.
                switch (tab.getPosition()) {
                    case 0://Height

                        setChartData(tab.getPosition(),PediatricChartData.getGirlsHT0TO5Data(), PediatricChartData.PERC_HT_DATA_BELOW_5, data,
                                PedChartsActivity.this.getLimitLine(122,"99 percentile", LimitLine.LimitLabelPosition.RIGHT_TOP,PedChartsActivity.this.getColorFromIndex(6)),
                                PedChartsActivity.this.getLimitLine(90,"1 percentile", LimitLine.LimitLabelPosition.RIGHT_BOTTOM,PedChartsActivity.this.getColorFromIndex(0)));
                        break;
                    case 1://Weight
                        setChartData(tab.getPosition(),PediatricChartData.getGirlsWT0TO5Data(), PediatricChartData.PERC_WT_DATA_BELOW_5, data,
                                PedChartsActivity.this.getLimitLine(27,"99 percentile", LimitLine.LimitLabelPosition.RIGHT_TOP,PedChartsActivity.this.getColorFromIndex(6)),
                                PedChartsActivity.this.getLimitLine(11,"1 percentile", LimitLine.LimitLabelPosition.RIGHT_BOTTOM,PedChartsActivity.this.getColorFromIndex(0)));
                        break;
                    case 2://BMI
                        setChartData(tab.getPosition(),PediatricChartData.getGirlsBMI0TO5Data(), PediatricChartData.PERC_BMI_DATA_BELOW_5, data,
                                PedChartsActivity.this.getLimitLine(20,"99 percentile", LimitLine.LimitLabelPosition.RIGHT_TOP,PedChartsActivity.this.getColorFromIndex(6)),
                                PedChartsActivity.this.getLimitLine(12,"1 percentile", LimitLine.LimitLabelPosition.RIGHT_BOTTOM,PedChartsActivity.this.getColorFromIndex(0)));
                        break;
                    case 3://HeadCirc
                        setChartData(tab.getPosition(),PediatricChartData.getGirlsHC0TO5Data(), PediatricChartData.PERC_HC_DATA_BELOW_5, data,
                                PedChartsActivity.this.getLimitLine(54,"99 percentile", LimitLine.LimitLabelPosition.RIGHT_TOP,PedChartsActivity.this.getColorFromIndex(6)),
                                PedChartsActivity.this.getLimitLine(46,"1 percentile", LimitLine.LimitLabelPosition.RIGHT_BOTTOM,PedChartsActivity.this.getColorFromIndex(0)));
                        break;
                }
            }

            // Reselecting the current tab does nothing, since the chart already shows it.
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });
        setDefaultDataForGirls0to5(data);
    }

    private void setupTabsForGirls5to18(final PatientData data) {
        // Three tabs only: the 5-to-18 band has no head circumference tables, so tag 3 never comes
        // from these tabs.
        this.tabLayout.removeAllTabs();
        TabLayout.Tab height = this.tabLayout.newTab();
        height.setText("HEIGHT");
        this.tabLayout.addTab(height,0,true);
        TabLayout.Tab weight = this.tabLayout.newTab();
        weight.setText("WEIGHT");
        this.tabLayout.addTab(weight,1);
        TabLayout.Tab bmi = this.tabLayout.newTab();
        bmi.setText("BMI");
        this.tabLayout.addTab(bmi,2);

        this.tabLayout.clearOnTabSelectedListeners();
        this.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0://Height

                        setChartData(tab.getPosition(),PediatricChartData.getGirlsHT5TO18Data(), PediatricChartData.PERC_HT_DATA_ABOVE_5, data,
                                PedChartsActivity.this.getLimitLine(171,"97 percentile", LimitLine.LimitLabelPosition.RIGHT_TOP,PedChartsActivity.this.getColorFromIndex(6)),
                                PedChartsActivity.this.getLimitLine(143,"3 percentile", LimitLine.LimitLabelPosition.RIGHT_BOTTOM,PedChartsActivity.this.getColorFromIndex(0)));
                        break;
                    case 1://Weight
                        setChartData(tab.getPosition(),PediatricChartData.getGirlsWT5TO18Data(), PediatricChartData.PERC_WT_DATA_ABOVE_5, data,
                                PedChartsActivity.this.getLimitLine(75,"97 percentile", LimitLine.LimitLabelPosition.RIGHT_TOP,PedChartsActivity.this.getColorFromIndex(6)),
                                PedChartsActivity.this.getLimitLine(32,"3 percentile", LimitLine.LimitLabelPosition.RIGHT_BOTTOM,PedChartsActivity.this.getColorFromIndex(0)));
                        break;
                    case 2://BMI
                        // The girls' 5-to-18 BMI list differs from the boys', and both limit lines
                        // here are labelled as BMI values rather than percentiles.
                        setChartData(tab.getPosition(),PediatricChartData.getGirlsBMI5TO18Data(), PediatricChartData.PERC_BMI_DATA_ABOVE_5_GIRLS, data,
                                PedChartsActivity.this.getLimitLine(27,"27 BMI", LimitLine.LimitLabelPosition.RIGHT_TOP,PedChartsActivity.this.getColorFromIndex(6)),
                                PedChartsActivity.this.getLimitLine(14,"3 BMI", LimitLine.LimitLabelPosition.RIGHT_BOTTOM,PedChartsActivity.this.getColorFromIndex(0)));
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        setDefaultDataForGirls5to18(data);
    }

    private void setupTabsForBoys5to18(final PatientData data) {
        // Same structure as setupTabsForGirls5to18, with the boys' tables. It is also called with
        // null from the reference-chart spinner.
        this.tabLayout.removeAllTabs();
        TabLayout.Tab height = this.tabLayout.newTab();
        height.setText("HEIGHT");
        this.tabLayout.addTab(height,0,true);
        TabLayout.Tab weight = this.tabLayout.newTab();
        weight.setText("WEIGHT");
        this.tabLayout.addTab(weight,1);

        TabLayout.Tab bmi = this.tabLayout.newTab();
        bmi.setText("BMI");
        this.tabLayout.addTab(bmi,2);

        this.tabLayout.clearOnTabSelectedListeners();
        this.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch(tab.getPosition()) {
                    case 0://Height

                        setChartData(tab.getPosition(),PediatricChartData.getBoysHT5TO18Data(), PediatricChartData.PERC_HT_DATA_ABOVE_5, data,
                                PedChartsActivity.this.getLimitLine(188,"97 percentile", LimitLine.LimitLabelPosition.RIGHT_TOP,PedChartsActivity.this.getColorFromIndex(6)),
                                PedChartsActivity.this.getLimitLine(148,"3 percentile", LimitLine.LimitLabelPosition.RIGHT_BOTTOM,PedChartsActivity.this.getColorFromIndex(0)));
                        break;
                    case 1://Weight

                        setChartData(tab.getPosition(),PediatricChartData.getBoysWT5TO18Data(), PediatricChartData.PERC_WT_DATA_ABOVE_5, data,
                                PedChartsActivity.this.getLimitLine(90,"97 percentile", LimitLine.LimitLabelPosition.RIGHT_TOP,PedChartsActivity.this.getColorFromIndex(6)),
                                PedChartsActivity.this.getLimitLine(35,"3 percentile", LimitLine.LimitLabelPosition.RIGHT_BOTTOM,PedChartsActivity.this.getColorFromIndex(0)));
                        break;
                    case 2://BMI

                        setChartData(tab.getPosition(),PediatricChartData.getBoysBMI5TO18Data(), PediatricChartData.PERC_BMI_DATA_ABOVE_5_BOYS, data,
                                PedChartsActivity.this.getLimitLine(27,"27 BMI", LimitLine.LimitLabelPosition.RIGHT_TOP,PedChartsActivity.this.getColorFromIndex(6)),
                                PedChartsActivity.this.getLimitLine(14,"3 BMI", LimitLine.LimitLabelPosition.RIGHT_BOTTOM,PedChartsActivity.this.getColorFromIndex(0)));
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        setDefaultDataForBoys5to18(data);
    }

    private void setupTabsForBoys0to5(final PatientData data) {
        // Same structure as setupTabsForGirls0to5, with the boys' tables and limit lines.
        this.tabLayout.removeAllTabs();
        TabLayout.Tab height = this.tabLayout.newTab();
        height.setText("HEIGHT");
        this.tabLayout.addTab(height,0,true);
        TabLayout.Tab weight = this.tabLayout.newTab();
        weight.setText("WEIGHT");
        this.tabLayout.addTab(weight,1);
        TabLayout.Tab bmi = this.tabLayout.newTab();
        bmi.setText("BMI");
        this.tabLayout.addTab(bmi,2);
        TabLayout.Tab headcirc = this.tabLayout.newTab();
        headcirc.setText("HEAD CIRC");
        this.tabLayout.addTab(headcirc,3);

        this.tabLayout.clearOnTabSelectedListeners();
        this.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0://Height

                        setChartData(tab.getPosition(),PediatricChartData.getBoysHT0TO5Data(), PediatricChartData.PERC_HT_DATA_BELOW_5, data,
                                PedChartsActivity.this.getLimitLine(123,"99 percentile", LimitLine.LimitLabelPosition.RIGHT_TOP,PedChartsActivity.this.getColorFromIndex(6)),
                                PedChartsActivity.this.getLimitLine(90,"1 percentile", LimitLine.LimitLabelPosition.RIGHT_BOTTOM,PedChartsActivity.this.getColorFromIndex(0)));
                        break;
                    case 1://Weight
                        setChartData(tab.getPosition(),PediatricChartData.getBoysWT0TO5Data(), PediatricChartData.PERC_WT_DATA_BELOW_5, data,
                                PedChartsActivity.this.getLimitLine(26,"99 percentile", LimitLine.LimitLabelPosition.RIGHT_TOP,PedChartsActivity.this.getColorFromIndex(6)),
                                PedChartsActivity.this.getLimitLine(11,"1 percentile", LimitLine.LimitLabelPosition.RIGHT_BOTTOM,PedChartsActivity.this.getColorFromIndex(0)));
                        break;
                    case 2://BMI
                        setChartData(tab.getPosition(),PediatricChartData.getBoysBMI0TO5Data(), PediatricChartData.PERC_BMI_DATA_BELOW_5, data,
                                PedChartsActivity.this.getLimitLine(19,"99 percentile", LimitLine.LimitLabelPosition.RIGHT_TOP,PedChartsActivity.this.getColorFromIndex(6)),
                                PedChartsActivity.this.getLimitLine(12,"1 percentile", LimitLine.LimitLabelPosition.RIGHT_BOTTOM,PedChartsActivity.this.getColorFromIndex(0)));
                        break;
                    case 3://HeadCirc
                        setChartData(tab.getPosition(),PediatricChartData.getBoysHC0TO5Data(), PediatricChartData.PERC_HC_DATA_BELOW_5,data,
                                PedChartsActivity.this.getLimitLine(55,"99 percentile", LimitLine.LimitLabelPosition.RIGHT_TOP,PedChartsActivity.this.getColorFromIndex(6)),
                                PedChartsActivity.this.getLimitLine(46,"1 percentile", LimitLine.LimitLabelPosition.RIGHT_BOTTOM,PedChartsActivity.this.getColorFromIndex(0)));
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        setDefaultDataForBoys0to5(data);
    }

    private LimitLine getLimitLine(float yLineValue, String labelString, LimitLine.LimitLabelPosition position,int color) {
        // Reference limit line at a fixed y value, set to a very thin, widely spaced dash so
        // mainly its label shows. The color comes from the ends of the percentile palette: index 6
        // for the upper line and 0 for the lower.
        LimitLine ll1 = new LimitLine(yLineValue, labelString);
        ll1.setLineWidth(0.02f);
        ll1.enableDashedLine(0.02f,1000,0f);
        ll1.setLabelPosition(position);
        ll1.setTextSize(10f);
        ll1.setTextColor(color);
        return ll1;
    }

    private void setChartData(int tag, Map<Double, ArrayList<Double>> chartData, ArrayList<Integer> percentileData, PatientData patientData, LimitLine upperLL, LimitLine lowerLL) {
        // Draws one tab: a curve per percentile from chartData, two reference limit lines and,
        // when patientData is set, the child's own line and a latest-value marker. tag is the tab
        // position: 0 height, 1 weight, 2 BMI, 3 head circumference.
        List<LineDataSet> dataSets = new ArrayList<>();
        int index = 0;

        // Curve i takes value i of every row, with the row's age key as x. Every row must hold at
        // least as many values as percentileData has entries.
        for (Integer percentile : percentileData) {
            ArrayList<Entry> yVals = new ArrayList<Entry>();

            // Points follow the map's key iteration order, which is the order the curve is drawn
            // in.
            for (Double key : chartData.keySet()) {
                ArrayList<Double> xVals = chartData.get(key);
                yVals.add(new Entry(key.floatValue(), xVals.get(index).floatValue()));
            }

            LineDataSet set = new LineDataSet(yVals, String.valueOf(percentile));

            // The index equals the list size at this point, so this is an append.
            dataSets.add(index, set);
            index++;
        }
        index = 0;
        for (LineDataSet set : dataSets) {

            // Each curve is smoothed with a light cubic Bézier and drawn without point circles.
            // Colors come from getColorFromIndex by curve position, so the palette needs an entry
            // for each percentile, or that curve falls back to white.
            set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            set.setCubicIntensity(0.05f);
            set.setDrawCircles(false);
            set.setLineWidth(1.8f);
            set.setCircleRadius(4f);
            set.setCircleColor(getColorFromIndex(index));
            set.setHighLightColor(Color.rgb(244, 117, 117));
            set.setColor(getColorFromIndex(index));
            set.setFillColor(getColorFromIndex(index));
            set.setFillAlpha(100);
            set.setDrawHorizontalHighlightIndicator(false);
            set.setFillFormatter((dataSet, dataProvider) -> -10);
            index++;
        }

        // The first seven curves are always used: a percentile list with fewer than seven entries
        // makes these gets throw IndexOutOfBoundsException, and entries past the seventh are built
        // but not drawn.
        LineDataSet set1 = dataSets.get(0);
        LineDataSet set2 = dataSets.get(1);
        LineDataSet set3 = dataSets.get(2);
        LineDataSet set4 = dataSets.get(3);
        LineDataSet set5 = dataSets.get(4);
        LineDataSet set6 = dataSets.get(5);
        LineDataSet set7 = dataSets.get(6);

        // Limit lines are cleared first because the same axis is reused for every tab and every
        // child.
        this.mChart.getAxisLeft().removeAllLimitLines();
        this.mChart.getAxisLeft().addLimitLine(upperLL);
        this.mChart.getAxisLeft().addLimitLine(lowerLL);

        // create a data object with the datasets
        LineData data;
        if(patientData != null) {
            // The child's points for this tag, plus a dashed line at its latest value labelled
            // with its percentile text.
            LineDataSet legendLine = getLineData(patientData, tag);
            this.mChart.getAxisLeft().addLimitLine(getLegendLimitLine(patientData, tag));
            // Patient line first, then curves from set7 down to set1, which is the order the
            // legend lists them in.
            data = new LineData(legendLine, set7,  set6, set5, set4, set3, set2, set1);
            if(!patientAgeAbove5Yrs(patientData)) {//age<=5
                // Fifteen age labels for the months scale.
                this.mChart.getXAxis().setLabelCount(15,false);
            }
            // Captions are only set when a child is drawn; a reference-only chart leaves the
            // previous captions.
            setAxesLabels(patientAgeAbove5Yrs(patientData), tag);
        }
        else {
            data = new LineData(set7,  set6, set5, set4, set3, set2, set1);
        }
        data.setValueTextSize(9f);
        // No per-point value labels are drawn.
        data.setDrawValues(false);
        // set data
        this.mChart.setData(data);
        setLegend();
        // A zero-length animation, then invalidate so the new data is redrawn at once.
        this.mChart.animateXY(0, 0);
        this.mChart.invalidate();
    }

    /**
     * Captions for the two axis text views. The x unit follows getAgeValue: years when the latest
     * point is over five years, months otherwise. Tags 0 and 3 are both in centimetres.
     */
    private void setAxesLabels(boolean above5yrs, int tag) {
        String xAxisText = "";
        String yAxisText = "";
        xAxisText += "Age (in ";
        if(above5yrs) {
            xAxisText += "years)";
        }
        else {
            xAxisText += "months)";
        }
        switch (tag) {
            case 0:
                yAxisText = "Cms";
                break;
            case 1:
                yAxisText = "Kgs";
                break;
            case 2:
                yAxisText = "BMI";
                break;
            case 3:
                yAxisText = "Cms";
                break;
        }
        this.xAxisTextView.setText(xAxisText);
        this.yAxisTextView.setText(yAxisText);
    }

    /**
     * Horizontal marker at the child's latest value for this tag, labelled with its percentile
     * text. A missing BMI or head circumference on the latest point gives a line at 0 with an
     * empty label.
     */
    private LimitLine getLegendLimitLine(PatientData patientData, int tag) {
        List<PediatricPatientDataPoint> dataSet = patientData.getPediatricPatientDataPoints();
        // Sorts the stored list in place by the points' natural order and reverses it, then takes
        // the first element as the latest. The new order stays in PatientData.
        Collections.sort(dataSet);
        Collections.reverse(dataSet);
        PediatricPatientDataPoint dataPoint = dataSet.get(0); //Getting latest Data of Patient

        float yValue = 0f;
        String text = "";

        switch (tag) {
            case 0:
                yValue = dataPoint.height.floatValue();
                text = getHeightPercentile(patientData, dataPoint);
                break;
            case 1:
                yValue = dataPoint.weight.floatValue();
                text = getWeightPercentile(patientData, dataPoint);
                break;
            case 2:
                if(dataPoint.BMI == null) {
                    yValue = 0f;
                }
                else {
                    yValue = dataPoint.BMI.floatValue();
                    text = getBMIPercentile(patientData, dataPoint);
                }
                break;
            case 3:
                if(dataPoint.headCirc == null) {
                    yValue = 0f;
                }
                else {
                    yValue = dataPoint.headCirc.floatValue();
                    text = getHCPercentile(patientData, dataPoint);
                }
                break;
        }

        LimitLine ll1 = new LimitLine(yValue, text);
        ll1.setLineWidth(2f);
        ll1.enableDashedLine(10f, 20f, 5f);
        ll1.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
        ll1.setTextSize(10f);
        ll1.setTextColor(Color.BLACK);
        return ll1;
    }

    /**
     * The child's own line for this tag: x is the age in the unit chosen by getAgeValue, y the
     * measure. A missing BMI or head circumference plots as 0.
     */
    private LineDataSet getLineData(PatientData data, int tag) {

        ArrayList<Entry> dataValues = new ArrayList<Entry>();
        List<PediatricPatientDataPoint> dataSet = data.getPediatricPatientDataPoints();
        for ( int i = 0; i < dataSet.size(); i++) {
            PediatricPatientDataPoint dataPoint = dataSet.get(i);
            // turn your data into Entry objects
            if(tag == 0) {
                // Entries are inserted at index i while i counts up from 0, so this appends in
                // list order.
                dataValues.add(i, new Entry(getAgeValue(data,dataPoint.age), dataPoint.height.floatValue()));
            }
            else if (tag == 1) {
                dataValues.add(i, new Entry(getAgeValue(data,dataPoint.age), dataPoint.weight.floatValue()));
            }
            else if(tag == 2) {
                if(dataPoint.BMI == null) {
                    dataValues.add(i, new Entry(getAgeValue(data,dataPoint.age), 0f));
                }
                else {
                    dataValues.add(i, new Entry(getAgeValue(data,dataPoint.age), dataPoint.BMI.floatValue()));
                }
            }
            else if(tag == 3) {
                if(dataPoint.headCirc == null) {
                    dataValues.add(i, new Entry(getAgeValue(data,dataPoint.age), 0f));
                }
                else {
                    dataValues.add(i, new Entry(getAgeValue(data,dataPoint.age), dataPoint.headCirc.floatValue()));
                }
            }
        }

        // Sorted by age so the line runs left to right whatever the list's stored order is.
        Collections.sort(dataValues, (lhs, rhs) -> Float.compare(lhs.getX(), rhs.getX()));

        // The legend label is the child's initials.
        LineDataSet set = new LineDataSet(dataValues, getInitials(data.getName()));

        set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set.setCubicIntensity(0.05f);
        set.setDrawCircles(true);
        set.setLineWidth(2f);
        set.setCircleRadius(5f);
        set.setFillAlpha(100);
        set.setDrawHorizontalHighlightIndicator(true);
        set.setCircleColor(Color.RED);
        set.setHighLightColor(Color.rgb(244, 117, 117));
        set.setColor(Color.BLACK);
        set.setFillColor(Color.BLACK);
        return set;
    }

    /**
     * First character of each whitespace-separated word, case kept: '  Ann  lee ' trims and splits
     * into Ann and lee, giving Al. The name must hold at least one non-space character, because an
     * empty word has no first character.
     */
    private String getInitials(String name) {
        String initials = "";
        String[] nameArray = name.trim().split("\\s+");
        for (String nameWord : nameArray) {
            char firstChar = nameWord.charAt(0);
            initials += firstChar;
        }
        return initials;
    }

    /**
     * Reads the age as elapsed days (7-day weeks, 30-day months, 365-day years). For example,
     * weeks 1, months 3 and years 2 give 7 + 90 + 730 = 827 days. That is about 2.27 years, or
     * 827 × 12 × 0.00273973 ≈ 27.2 months.
     */
    private float getAgeValue(PatientData data, Long ageInDays) {
        float ageValue = 0f;
        Integer daysElapsed = ageInDays.intValue();
        // Multiplying by 0.00273973 is about dividing by 365, turning days into years.
        float ageInYrs = daysElapsed * 0.00273973f;
        // The unit follows the child's latest point, not ageInDays, so every point of one child is
        // plotted in the same unit, as setAxesLabels assumes.
        if(patientAgeAbove5Yrs(data)) { //ageInYrs > 5
            ageValue = ageInYrs;
        }
        else { // ageInYrs <= 5
            ageValue = daysElapsed * 12 * 0.00273973f;
        }
        return ageValue;
    }

    /**
     * Age band of a child: the latest point's age in years, strictly over five. A null point list
     * counts as over five. Like getLegendLimitLine, it sorts and reverses the stored list in
     * place. For 2204 days, 2204 × 0.00273973 ≈ 6.04, so true; for 827 days, about 2.27, so false.
     */
    private boolean patientAgeAbove5Yrs(PatientData data) {
        boolean above5yrs = true;
        List<PediatricPatientDataPoint> dataSet = data.getPediatricPatientDataPoints();

        if(dataSet != null) {
            Collections.sort(dataSet);
            Collections.reverse(dataSet);
            PediatricPatientDataPoint dataPoint = dataSet.get(0); //Getting latest Data of Patient
            Integer daydiff = dataPoint.age.intValue();
            float ageInYrs = daydiff * 0.00273973f;
            above5yrs = ageInYrs > 5;
        }
        return above5yrs;
    }

    /**
     * Palette lookup in PediatricChartData.colorList, with a null entry falling back to white.
     * Indices 0 to 6 are used by the percentile curves and the limit lines.
     */
    private int getColorFromIndex(int index) {
        Integer color = PediatricChartData.colorList.get(index);
        return (color != null) ? color : Color.WHITE;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes back, the add-growth-data item opens the measurement dialog for the selected
        // child, and any other item goes to the superclass.
        boolean handled = true;
        int id = item.getItemId();

        if (id == android.R.id.home) {
                onBackPressed();
        }
        else if(id == R.id.menu_add_growth_data) {
            // Only after setupActionBarForData are the spinner items PatientData. Before that they
            // are the reference-chart labels, and there is no child to add data to.
            Object selectedItem = this.pedChartsSpinner.getSelectedItem();
            PatientData data = selectedItem instanceof PatientData ? (PatientData) selectedItem : null;
            addData(data);

        }
        else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
