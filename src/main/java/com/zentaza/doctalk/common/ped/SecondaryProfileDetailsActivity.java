/*
 * Rebuilds one PatientData from the JSON in the "patientDetails" extra and shows its fields
 * read-only. onCreate parses the JSON and turns it into a map of display strings with fallbacks
 * for missing values. It then writes that map into the text views and sets the action bar title to
 * the name. Any exception in that sequence, such as a missing extra or malformed JSON, shows the
 * empty state instead.
 */
package com.zentaza.doctalk.common.ped;

import android.support.v7.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.zentaza.doctalk.common.R;
import com.zentaza.doctalk.common.core.UiStateActivity;

import io.intercom.com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * An activity showing the details of a single secondary profile, opened from
 * {@link PedMedicalDetailsActivity}.
 */
public class SecondaryProfileDetailsActivity extends UiStateActivity {

    /**
     * Same extra name under which PedMedicalDetailsActivity puts the patient key.
     */
    public static final String ACCOUNT_UID = "patientUid";
    private TextView dob;
    private TextView gender;
    private TextView allergies;
    private TextView healthHistory;
    private TextView relationship;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Up arrow here; the title is set on the same support action bar below.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        dob = findViewById(R.id.details_dob);
        gender = findViewById(R.id.details_gender);
        allergies = findViewById(R.id.details_allergies);
        healthHistory = findViewById(R.id.details_health_history);
        relationship = findViewById(R.id.details_rel_text);

        // Holds the JSON that PedMedicalDetailsActivity produced with Gson from the list row's
        // model.
        String patientDetailsJson = getIntent().getStringExtra("patientDetails");
        try {
            PatientData patientData = new GsonBuilder().create().fromJson(patientDetailsJson, PatientData.class);
            final Map<String, String> detailsMap = createDetails(patientData);
            setData(detailsMap);

            android.support.v7.app.ActionBar bar = getSupportActionBar();
            if (bar != null) {
                bar.setTitle(patientData.getName());
            }


        } catch (Exception e) {
            showEmpty(R.drawable.drawable_ic_ped_medical_details, R.string.secprofile_nodata_title, R.string.secprofile_nodata_text);
        }
    }

    /**
     * Fills each field with a fallback. dob becomes "Age not specified" when null, and allergies
     * and history become "Not specified" when null or empty. Sex reads "Male" only for the Male
     * constant's value and "Female" for every other value. Relationship goes through the local
     * getTextFor.
     */
    private Map<String, String> createDetails(PatientData patientProfile) {
        Map<String, String> detailsMap = new HashMap<>();
        detailsMap.put("patientName", patientProfile.getName());

        if (patientProfile.getDob() != null) {
            detailsMap.put("dob", patientProfile.getDob());
        } else {
            detailsMap.put("dob", "Age not specified");
        }

        if (patientProfile.getSex() == PatientData.Sex.Male.getSex())
            detailsMap.put("gender", "Male");
        else
            detailsMap.put("gender", "Female");

        if (patientProfile.getAllergies() != null && !patientProfile.getAllergies().equals("")) {
            detailsMap.put("allergies", patientProfile.getAllergies());
        } else {
            detailsMap.put("allergies", "Not specified");
        }

        if (patientProfile.getHealthHistory() != null && !patientProfile.getHealthHistory().equals("")) {
            detailsMap.put("healthHistory", patientProfile.getHealthHistory());
        } else {
            detailsMap.put("healthHistory", "Not specified");
        }

        detailsMap.put("relationship", getTextFor(patientProfile.getRelationship()));
        return detailsMap;
    }

    /**
     * Same mapping as the list screen's getTextFor, except that an unmatched value reads "Unknown"
     * rather than "Relationship Unknown".
     */
    private String getTextFor(int relationship) {
        String relationString = "Unknown";
        if (relationship == PatientData.Relationship.Son.getRelation())
            relationString = "Son";
        else if (relationship == PatientData.Relationship.GrandSon.getRelation())
            relationString = "Grandson";
        else if (relationship == PatientData.Relationship.GrandDaughter.getRelation())
            relationString = "Granddaughter";
        else if (relationship == PatientData.Relationship.Daughter.getRelation())
            relationString = "Daughter";
        return relationString;
    }

    private void setData(Map<String, String> detailsMap) {
        // Returns without filling any view if one of these three is missing from the layout.
        if (dob == null || gender == null || relationship == null) {
            return;
        }
        dob.setText(detailsMap.get("dob"));
        gender.setText(detailsMap.get("gender"));
        allergies.setText(detailsMap.get("allergies"));
        healthHistory.setText(detailsMap.get("healthHistory"));
        relationship.setText(detailsMap.get("relationship"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home acts as back, and any other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_secondary_details;
    }
}
