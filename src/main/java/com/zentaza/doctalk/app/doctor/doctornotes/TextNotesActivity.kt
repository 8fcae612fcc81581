/*
 * Shows and saves a doctor's free-text notes about one patient, taking the patient uid from the
 * launching intent and the doctor uid from the base activity's uid. onCreate builds the view model
 * over a Firebase-backed notes repository, then merges one load request with save-button clicks
 * into a single stream passed through the view model's bind transformer. Each emitted UI state is
 * rendered on screen, and loaded notes are remembered in previousNotes so a later save can send
 * both old and new text. initViewModel must run before initRxViewBindings, because the binding
 * reads viewModel.
 */
package com.zentaza.doctalk.app.doctor.doctornotes

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.widget.Button
import android.widget.EditText

import com.zentaza.doctalk.app.doctor.R
import com.zentaza.doctalk.app.doctor.analytics.AnalyticsManager
import com.zentaza.doctalk.app.doctor.repos.notes.NotesFbDao
import com.zentaza.doctalk.app.doctor.repos.notes.NotesRepository
import com.zentaza.doctalk.common.core.UiStateActivity
import com.google.firebase.database.FirebaseDatabase
import com.jakewharton.rxbinding2.internal.VoidToUnit
import com.jakewharton.rxbinding2.view.RxView

import io.reactivex.Observable

class TextNotesActivity : UiStateActivity() {

    override fun getLayoutId() = R.layout.activity_text_notes

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar's Up arrow, enabled in initialUiState, behaves like the back button.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private lateinit var viewModel: TextNotesViewModel

    /**
     * Holds the text from the last ShowNotes state and is sent with every save request; it stays
     * null until notes load, and EmptyNotes does not reset it.
     */
    private var previousNotes: String? = null

    companion object {
        private const val EXTRA_PATIENT_UID = "EXTRA_PATIENT_UID"

        /**
         * Launch through here so EXTRA_PATIENT_UID is present when initRxViewBindings reads it.
         */
        @JvmStatic
        fun createIntent(context: Context, patientUid: String): Intent {
            return Intent(context, TextNotesActivity::class.java).apply {
                putExtra(EXTRA_PATIENT_UID, patientUid)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViewModel()
        initRxViewBindings()
    }

    private fun initViewModel() {
        val db = FirebaseDatabase.getInstance()
        val repo = NotesRepository(NotesFbDao(db.reference))
        viewModel = TextNotesViewModel(repo)
    }

    private fun initRxViewBindings() {
        val patientUid = intent.getStringExtra(EXTRA_PATIENT_UID)
        val doctorUid = uid
        // Emits exactly one load request as soon as the merged stream is subscribed.
        val getTextNotes = Observable.just(
                TextNotesUiIntent.GetTextNotes(
                        patientUid = patientUid,
                        doctorUid = doctorUid
                )
        )

        // Each click becomes one SaveTextNotes request; the EditText is read at click time, so the
        // request carries whatever text is on screen then.
        val saveTextNotes = RxView.clicks(findViewById<Button>(R.id.button_save_text_notes))
                .map(VoidToUnit)
                .doOnNext {
                    // The analytics event is logged before the request is built, so every click is
                    // recorded.
                    AnalyticsManager.client.logEvent(
                            AnalyticsManager.EventType.PATIENT_TEXT_NOTES_SAVE_CLICKED,
                            mapOf("patientUid" to patientUid)
                    )
                }
                .map {
                    TextNotesUiIntent.SaveTextNotes(
                            previousNotes = previousNotes,
                            updatedNotes = findViewById<EditText>(R.id.edit_text_add_notes).text.toString(),
                            patientUid = patientUid,
                            doctorUid = doctorUid
                    )
                }

        // Merging lets load and save requests share one view model pipeline; subscribing here
        // starts the load during onCreate.
        val disposable = Observable.merge(
                getTextNotes,
                saveTextNotes
        )
                .compose(viewModel.bind())
                .subscribe {
                    when (it) {
                        TextNotesUiState.InitialState -> initialUiState()
                        TextNotesUiState.Loading -> loadingUiState()
                        TextNotesUiState.EmptyNotes -> emptyNotesUiState()
                        is TextNotesUiState.ShowNotes -> showNotesUiState(it.notes)
                        is TextNotesUiState.Error -> errorUiState(it.message)
                        is TextNotesUiState.ShowMessageAndExit -> notifyAndExitUiState(it.message)
                        // This state finishes the screen without a toast, unlike
                        // ShowMessageAndExit.
                        TextNotesUiState.NotesUnchanged -> exitUiState()
                    }
                }
        // Handing the disposable to the base activity ties this subscription to the activity's
        // create-scoped lifetime.
        addCreateSubscription(disposable)
    }

    private fun notifyAndExitUiState(message: String) {
        showToast(message)
        finish()
    }

    private fun showNotesUiState(notes: String) {
        // Remembering the loaded text lets the next SaveTextNotes carry both the loaded and the
        // edited versions.
        previousNotes = notes
        findViewById<EditText>(R.id.edit_text_add_notes).setText(notes)
        showContent()
    }

    private fun emptyNotesUiState() {
        // previousNotes is left as it was, so a later save still sends the last loaded text or
        // null.
        findViewById<EditText>(R.id.edit_text_add_notes).setText("")
        showContent()
    }

    private fun exitUiState() {
        finish()
    }

    private fun errorUiState(message: String) {
        // Errors only show a toast, so the screen stays open and the doctor can press save again.
        showToast(message)
    }

    private fun loadingUiState() {
        showLoading()
    }

    private fun initialUiState() {
        // The toolbar is set up in this state, which the screen renders through the view model
        // stream, not directly in onCreate.
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar_add_text_notes))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }
}
