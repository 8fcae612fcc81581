/*
 * Shows a medical record as a PDF. onCreate builds the view model over a Firestore-backed
 * repository. It then sends one GetRecordUiIntent, carrying the uid from the launching intent,
 * through the view model's bind transformer and renders each state that comes back. A
 * ShowRecordPreview state starts a remote PDF download, and once the file lands a pager adapter is
 * built over the downloaded path. A download failure or an Error state shows a toast and closes
 * the screen.
 */
package com.zentaza.doctalk.common.recordpreview

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.view.MenuItem
import com.zentaza.doctalk.common.R
import com.zentaza.doctalk.common.core.UiStateActivity
import com.zentaza.doctalk.common.repos.medicalrecords.MedicalRecordFsDao
import com.zentaza.doctalk.common.repos.medicalrecords.MedicalRecordRepository
import com.zentaza.doctalk.common.repos.medicalrecords.MedicalRecordShallowDataModel
import com.google.firebase.firestore.FirebaseFirestore
import es.voghdev.pdfviewpager.library.RemotePDFViewPager
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter
import es.voghdev.pdfviewpager.library.remote.DownloadFile
import io.reactivex.Observable

class RecordPreviewActivity : UiStateActivity() {

    private lateinit var recordPreviewViewModel: RecordPreviewViewModel

    private lateinit var pdfViewPager: RemotePDFViewPager

    private lateinit var adapter: PDFPagerAdapter

    companion object {

        /**
         * createIntent writes this key and initRxViewBindings reads it, so both must use the same
         * key.
         */
        private val EXTRA_MEDICAL_RECORD_UID = "EXTRA_MEDICAL_RECORD_UID"

        fun createIntent(context: Context, medicalRecordUid: String): Intent {
            return Intent(context, RecordPreviewActivity::class.java)
                    .putExtra(EXTRA_MEDICAL_RECORD_UID, medicalRecordUid)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_record_preview

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViewModel()
        // Must run after initViewModel, because it reads the lateinit recordPreviewViewModel.
        // Reading that property before it is set throws.
        initRxViewBindings()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun initViewModel() {
        val firestore = FirebaseFirestore.getInstance()
        val medicalRecordDao = MedicalRecordFsDao(firestore)
        val medicalRecordRepo = MedicalRecordRepository(medicalRecordDao)
        recordPreviewViewModel = RecordPreviewViewModel(medicalRecordRepo)
    }

    private fun initRxViewBindings() {
        // Expects the uid that createIntent put in the intent.
        val medicalRecordUid = intent.getStringExtra(EXTRA_MEDICAL_RECORD_UID)
        val rxUiEventIntents = Observable.just<RecordPreviewUiIntent>(RecordPreviewUiIntent.GetRecordUiIntent(medicalRecordUid))

        addCreateSubscription(rxUiEventIntents
                .compose(recordPreviewViewModel.bind())
                .subscribe { recordPreviewUiState ->
                    when (recordPreviewUiState) {
                        is RecordPreviewUiState.InitialState -> initialUiState()
                        is RecordPreviewUiState.Loading -> loadingUiState()
                        is RecordPreviewUiState.Error -> errorUiState(recordPreviewUiState.message)
                        is RecordPreviewUiState.ShowRecordPreview -> showMedicalRecordUiState(recordPreviewUiState.record)
                    }
                })
    }

    /**
     * pdfViewPager is assigned below, before any callback can fire, and initPdfViewPager in
     * onSuccess depends on that assignment. Every progress tick shows the loading state again. A
     * failed download shows a toast and closes the screen.
     */
    private fun showMedicalRecordUiState(model: MedicalRecordShallowDataModel) {
        val mListener = object : DownloadFile.Listener {
            override fun onSuccess(url: String, destinationPath: String) {
                showContent()
                initPdfViewPager(destinationPath)
            }

            override fun onFailure(e: Exception?) {
                showContent()
                showToast(getString(R.string.medical_records_preview_error_msg))
                finish()
            }

            override fun onProgressUpdate(progress: Int, total: Int) {
                showLoading()
            }
        }

        // Creating the pager starts fetching model.downloadUrl and reports through mListener.
        pdfViewPager = RemotePDFViewPager(this, model.downloadUrl, mListener)
        // The pager is added to the constraint layout at runtime, not declared in the layout file.
        val layout = findViewById<ConstraintLayout>(R.id.constraint_layout_record_preview)
        layout.addView(pdfViewPager)
    }

    /**
     * A null message closes the screen without a toast.
     */
    private fun errorUiState(message: String?) {
        showContent()
        if (message != null) {
            showToast(message)
        }
        finish()
    }

    private fun loadingUiState() {
        showLoading()
    }

    /**
     * This only enables the up arrow. onOptionsItemSelected handles its press (android.R.id.home)
     * as a back press.
     */
    private fun initialUiState() {
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun initPdfViewPager(destinationPath: String) {
        // The adapter reads the downloaded local file, not the remote URL.
        adapter = PDFPagerAdapter(this, destinationPath)
        pdfViewPager.setAdapter(adapter)
    }

    override fun onDestroy() {
        super.onDestroy()
        // adapter is set only after a successful download. Closing it without this check would
        // throw UninitializedPropertyAccessException when the download failed or never finished.
        if (::adapter.isInitialized) {
            adapter.close()
        }
    }
}
