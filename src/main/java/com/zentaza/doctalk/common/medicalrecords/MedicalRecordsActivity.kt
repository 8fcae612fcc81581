/*
 * Lists a patient's medical records for a doctor and opens a record preview when a row is tapped.
 * createIntent puts both uids in extras. onCreate builds the view model on a Firestore-backed
 * repository. It then sends one GetMedicalRecords intent through the view model's bind transformer
 * and turns each emitted state into a screen update. The initial state has to arrive before any
 * list state, because it creates the adapter that later states submit lists to.
 */
package com.zentaza.doctalk.common.medicalrecords

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.view.MenuItem
import android.widget.TextView
import com.zentaza.doctalk.common.R
import com.zentaza.doctalk.common.core.UiStateActivity
import com.zentaza.doctalk.common.recordpreview.RecordPreviewActivity
import com.zentaza.doctalk.common.repos.medicalrecords.MedicalRecordFsDao
import com.zentaza.doctalk.common.repos.medicalrecords.MedicalRecordRepository
import com.zentaza.doctalk.common.uielements.EmptyStateRecyclerView
import com.google.firebase.firestore.FirebaseFirestore
import io.reactivex.Observable
import kotlin.jvm.JvmStatic

class MedicalRecordsActivity : UiStateActivity() {

  private lateinit var medicalRecordsViewModel: MedicalRecordsViewModel
  private lateinit var recordsAdapter: MedicalRecordsAdapter

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    supportActionBar?.apply {
      this.setDisplayHomeAsUpEnabled(true)
    }
    // This has to run before initRxViewBindings, which calls bind() on the lateinit view model and
    // would throw if the view model were unset.
    initViewModel()
    initRxViewBindings()
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    return when(item.itemId) {
      // This is the action bar's up button, enabled in onCreate, and it behaves like a back press.
      android.R.id.home -> {
        onBackPressed()
        return true
      }
      else -> {
        super.onOptionsItemSelected(item)
      }
    }
  }

  override fun getLayoutId(): Int {
    return R.layout.activity_medical_records
  }

  private fun initRxViewBindings() {
    // getStringExtra gives null if the activity was started without these extras, and those nulls
    // go straight into GetMedicalRecords.
    val patientUid = intent.getStringExtra(EXTRA_PATIENT_UID)
    val doctorUid = intent.getStringExtra(EXTRA_DOCTOR_UID)
    // Observable.just emits a single intent and completes, so records are requested once per
    // onCreate.
    val uiIntents = Observable.just<MedicalRecordsUiIntent>(
      MedicalRecordsUiIntent.GetMedicalRecords(patientUid, doctorUid)
    )
    val disposable = uiIntents.compose(medicalRecordsViewModel.bind())
      .subscribe { state ->
        when (state) {
          is MedicalRecordsUiState.InitialState -> this.initialUiState()
          is MedicalRecordsUiState.Loading -> this.loadingUiState()
          is MedicalRecordsUiState.Empty -> this.emptyUiState()
          is MedicalRecordsUiState.Error -> this.errorUiState(state.message)
          is MedicalRecordsUiState.ShowMedicalRecords -> this.showMedicalRecordsUiState(state.uiModels)
        }
      }
    // The disposable goes to the base activity's addCreateSubscription; this class keeps no
    // reference to it.
    addCreateSubscription(disposable)
  }

  private fun initialUiState() {
    // A row click hands that row's MedicalRecordUiModel to openRecordPreviewActivity.
    recordsAdapter = MedicalRecordsAdapter {
      openRecordPreviewActivity(it)
    }
    findViewById<EmptyStateRecyclerView>(R.id.recycler_view_medical_records).apply {
      setEmptyView(this@MedicalRecordsActivity.findViewById<TextView>(R.id.text_empty_medical_records))
      layoutManager = LinearLayoutManager(this@MedicalRecordsActivity)
      addItemDecoration(
        DividerItemDecoration(
          this@MedicalRecordsActivity,
          DividerItemDecoration.VERTICAL
        )
      )
      adapter = recordsAdapter
    }
  }

  private fun showMedicalRecordsUiState(uiModels: List<MedicalRecordUiModel>) {
    showContent()
    recordsAdapter.submitList(uiModels)
  }

  /**
   * An error shows its message and then closes the screen.
   */
  private fun errorUiState(message: String) {
    showContent()
    showToast(message)
    finish()
  }

  private fun emptyUiState() {
    showContent()
    // Submitting an empty list clears any rows shown earlier.
    recordsAdapter.submitList(emptyList())
  }

  private fun loadingUiState() {
    showLoading()
  }

  private fun initViewModel() {
    // Dao, repository and view model are built by hand on every onCreate, so a recreated activity
    // gets new instances and loads again.
    val medicalRecordDao = MedicalRecordFsDao(FirebaseFirestore.getInstance())
    val medicalRecordRepository = MedicalRecordRepository(medicalRecordDao)
    medicalRecordsViewModel = MedicalRecordsViewModel(medicalRecordRepository)
  }

  private fun openRecordPreviewActivity(uiModel: MedicalRecordUiModel) {
    // Only the record's uid is passed on, not the parcelable model.
    val intent = RecordPreviewActivity.createIntent(this@MedicalRecordsActivity, uiModel.medicalRecordUid)
    startActivity(intent)
  }

  companion object {

    /**
     * These keys are written in createIntent and read in initRxViewBindings, so both sides have to
     * use the same constants.
     */
    private const val EXTRA_PATIENT_UID = "EXTRA_PATIENT_UID"
    private const val EXTRA_DOCTOR_UID = "EXTRA_DOCTOR_UID"

    @JvmStatic
    fun createIntent(context: Context, patientUid: String, doctorUid: String): Intent {
      val intent = Intent(context, MedicalRecordsActivity::class.java)
      intent.putExtra(EXTRA_DOCTOR_UID, doctorUid)
      intent.putExtra(EXTRA_PATIENT_UID, patientUid)
      return intent
    }
  }
}
