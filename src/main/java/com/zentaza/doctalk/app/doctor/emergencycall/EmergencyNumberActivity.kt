/*
 * Screen where a doctor views and changes an emergency contact number. onCreate builds the view
 * model, then one intent stream is formed: a fetch request for the doctor's uid goes first,
 * followed by an update request for every submit click. The view model's bind() turns that stream
 * into UI states. Each state drives the progress dialog, the text field, an inline error, toasts,
 * or closing the screen.
 */
package com.zentaza.doctalk.app.doctor.emergencycall

import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.view.MenuItem
import android.widget.Button
import android.widget.EditText

import com.zentaza.doctalk.app.doctor.DoctorApplication
import com.zentaza.doctalk.app.doctor.R
import com.zentaza.doctalk.app.doctor.emergencycall.EmergencyNumberUiIntent.*
import com.zentaza.doctalk.app.doctor.emergencycall.EmergencyNumberUiState.*
import com.zentaza.doctalk.common.core.UiStateActivity
import com.zentaza.doctalk.common.repos.doctorprofiles.DoctorProfileRepository
import com.zentaza.doctalk.common.repos.doctorprofiles.ProfileModel
import com.jakewharton.rxbinding2.view.clicks
import io.reactivex.Observable

class EmergencyNumberActivity : UiStateActivity() {

    private lateinit var emergencyNumberViewModel: EmergencyNumberViewModel

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Must run before the bindings below, which call bind() on the lateinit view model;
        // swapping the two calls throws UninitializedPropertyAccessException.
        initializeViewModel()
        initializeRxViewBindings()
    }

    override
    fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when(item.itemId) {
            // The toolbar up arrow arrives as android.R.id.home; it is handled as a back press and
            // consumed by returning true.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun getLayoutId() = R.layout.activity_emergency_number


    private fun initializeRxViewBindings() {
        // Read once, so every intent built later carries the same uid.
        val doctorUid = uid

        val submitButtonObservable: Observable<Unit> = findViewById<Button>(R.id.button_emergency_submit).clicks()

        val updateNumberIntentObservable = submitButtonObservable.map<EmergencyNumberUiIntent> {
            // The field is read when the click happens, so each submit sends the text current at
            // that moment, not the text at setup.
            val number = findViewById<EditText>(R.id.edit_text_emergency_number).text.toString()
            UpdateEmergencyNumber(number, doctorUid)
        }

        // startWith makes the fetch the first intent, emitted on subscribe before any click, so
        // the field is filled when the screen opens.
        val uiEventsObservable = updateNumberIntentObservable.startWith(GetEmergencyNumber(doctorUid))

        val disposable =
                uiEventsObservable
                .compose(emergencyNumberViewModel.bind())
                .subscribe { uiState ->
                    when(uiState) {
                        is Loading -> {
                            showProgressDialog("Please wait...")
                        }

                        /* Get number results */
                        is GetNumberSuccess -> {
                            hideProgressDialog()
                            findViewById<EditText>(R.id.edit_text_emergency_number)
                                    .setText(uiState.emergencyContactNumber)
                        }

                        is GetNumberError -> {
                            hideProgressDialog()
                            // A null message skips the toast, but the screen still closes.
                            uiState.message?.let { showToast(it) }
                            finish()
                        }

                        /* Update number results */
                        is UpdateNumberValidationError -> {
                            // The error appears inline on the input layout and the screen stays
                            // open so the number can be corrected.
                            val inputLayout = findViewById<TextInputLayout>(R.id.text_input_layout_emergency_number)
                            inputLayout.error = uiState.message
                        }

                        is UpdateNumberSuccess -> {
                            hideProgressDialog()
                            showToast("Emergency number updated")
                            // Only a successful update closes the screen; UpdateNumberError below
                            // keeps it open so the user can submit again.
                            finish()
                        }

                        is UpdateNumberError -> {
                            hideProgressDialog()
                            showToast("Error updating the number. Please try again.")
                        }
                    }

                }

        addCreateSubscription(disposable)

    }


    private fun initializeViewModel() {
        // A new repository and view model are built on each onCreate, from the Firebase root
        // reference and ProfileModel.INSTANCE.
        val profileRepository = DoctorProfileRepository(DoctorApplication.getFirebaseRootReference(), ProfileModel.INSTANCE)
        emergencyNumberViewModel = EmergencyNumberViewModel(profileRepository)
    }

}
