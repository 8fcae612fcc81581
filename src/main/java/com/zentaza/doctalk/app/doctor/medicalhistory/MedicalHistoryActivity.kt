/*
 * Shows one patient's medical history, read only. onCreate builds a view model over a
 * Firebase-backed patient profile repository. It then sends a single GetMedicalHistory request,
 * carrying the patient uid from the launch Intent. The view model's bind transformer turns that
 * request into a stream of UI states, and each state is handed to a matching render method. Empty
 * and Error states show a toast and close the screen. Launch the activity through createIntent so
 * that the uid extra is present.
 */
package com.zentaza.doctalk.app.doctor.medicalhistory

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView
import com.zentaza.doctalk.app.doctor.R
import com.zentaza.doctalk.common.core.UiStateActivity
import com.zentaza.doctalk.common.repos.patientprofiles.PatientProfileDao
import com.zentaza.doctalk.common.repos.patientprofiles.PatientProfileFbDao
import com.zentaza.doctalk.common.repos.patientprofiles.PatientProfileRepository
import com.google.firebase.database.FirebaseDatabase
import io.reactivex.Observable

class MedicalHistoryActivity : UiStateActivity() {

    /**
     * Assigned in initViewModel; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var medicalHistoryViewModel: MedicalHistoryViewModel

    override fun getLayoutId(): Int {
        return R.layout.activity_medical_history
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before initRxViewBindings, which composes the stream with this view model.
        initViewModel()
        initRxViewBindings()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Treats the action bar's up arrow the same as the back button.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun initViewModel() {
        val databaseReference = FirebaseDatabase.getInstance().reference
        val patientDao: PatientProfileDao = PatientProfileFbDao(databaseReference)
        val patientRepository = PatientProfileRepository(patientDao)

        this.medicalHistoryViewModel = MedicalHistoryViewModel(patientRepository)
    }

    private fun initRxViewBindings() {
        // Read with the same private key that createIntent writes.
        val patientUid = intent.getStringExtra(EXTRA_PATIENT_UID)
        // Emits one request and completes, so the fetch runs once each time onCreate runs,
        // including when the activity is recreated.
        val intents = Observable.just(
            MedicalHistoryUiIntent.GetMedicalHistory(
                patientUid
            )
        )

        // The when covers all five sealed states, so adding a state forces a new branch here.
        addCreateSubscription(intents.compose(this.medicalHistoryViewModel.bind()).subscribe { uiState ->
            when (uiState) {
                is MedicalHistoryUiState.InitialState -> initialUiState()
                is MedicalHistoryUiState.Loading -> loadingUiState()
                is MedicalHistoryUiState.Empty -> emptyUiState(uiState.message)
                is MedicalHistoryUiState.Error -> errorUiState(uiState.message)
                is MedicalHistoryUiState.ShowMedicalHistory -> showMedicalHistoryUiState(uiState.uiModel)
            }
        })
    }

    private fun initialUiState() {
        // Set up the action bar and enable home button.
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowTitleEnabled(true)
        }
    }

    private fun showMedicalHistoryUiState(uiModel: MedicalHistoryUiModel) {
        showContent()

        // Shown only for fields that are exactly empty, and only for case number, allergies and
        // health history; age and gender are always shown as given.
        val valueUnavailableString = getString(R.string.medical_history_value_unavailable)
        findViewById<TextView>(R.id.text_age_value).text = uiModel.age
        findViewById<TextView>(R.id.text_gender_value).text = uiModel.gender
        findViewById<TextView>(R.id.text_case_number_value).text =
            if (uiModel.caseNumber.isNotEmpty()) uiModel.caseNumber else valueUnavailableString
        findViewById<TextView>(R.id.text_allergies_value).text =
            if (uiModel.allergies.isNotEmpty()) uiModel.allergies else valueUnavailableString
        findViewById<TextView>(R.id.text_health_history_value).text =
            if (uiModel.healthHistory.isNotEmpty()) uiModel.healthHistory else valueUnavailableString
    }

    private fun errorUiState(message: String?) {
        showError()
        // The Error message is nullable, so the toast is skipped when it is null, but the screen
        // still finishes.
        message?.apply {
            showToast(this)
        }
        finish()
    }

    private fun emptyUiState(message: String) {
        showToast(message)
        // With no history to display, the screen closes right after telling the user why.
        finish()
    }

    private fun loadingUiState() {
        showLoading()
    }

    companion object {
        private const val EXTRA_PATIENT_UID = "EXTRA_PATIENT_UID"

        @JvmStatic
        fun createIntent(context: Context, patientUid: String): Intent {
            val intent = Intent(context, MedicalHistoryActivity::class.java)
            intent.putExtra(EXTRA_PATIENT_UID, patientUid)
            return intent
        }
    }
}
