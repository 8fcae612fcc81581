/*
 * Shows one patient's appointments with one doctor as a divided vertical list. A caller starts it
 * with the intent from createIntent, which carries both uids. onCreate builds the view model and
 * then binds a single GetAppointments request through it. Each state the view model emits is
 * routed to one screen method, which uses the inherited loading, empty, error and content helpers.
 * The resulting subscription is handed to addCreateSubscription.
 */
package com.zentaza.doctalk.common.appointments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.view.MenuItem

import com.zentaza.doctalk.common.R
import com.zentaza.doctalk.common.core.UiStateActivity
import com.zentaza.doctalk.common.repos.schedules.ScheduleFsDao
import com.zentaza.doctalk.common.repos.schedules.ScheduleRepository
import com.google.firebase.firestore.FirebaseFirestore

import io.reactivex.Observable

import kotlinx.android.synthetic.main.activity_appointments.*

class AppointmentsActivity : UiStateActivity() {

    override fun getLayoutId(): Int = R.layout.activity_appointments

    private lateinit var appointmentsViewModel: AppointmentsViewModel

    companion object {
        private const val EXTRA_PATIENT_UID = "EXTRA_PATIENT_UID"
        private const val EXTRA_DOCTOR_UID = "EXTRA_DOCTOR_UID"

        /**
         * Stores both uids under the keys that initRxViewBindings reads back, so the two must stay
         * in step.
         */
        @JvmStatic
        fun createIntent(context: Context, patientUid: String, doctorUid: String): Intent {
            val intent = Intent(context, AppointmentsActivity::class.java)
            intent.putExtra(EXTRA_DOCTOR_UID, doctorUid)
            intent.putExtra(EXTRA_PATIENT_UID, patientUid)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before initRxViewBindings, which composes through appointmentsViewModel;
        // reversing the order would touch an uninitialized lateinit property.
        initViewModel()
        initRxViewBindings()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The up arrow enabled in initialUiState arrives as android.R.id.home and is handled
            // as a back press.
            android.R.id.home -> {
                this.onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun initRxViewBindings() {
        // Intents
        val patientUid = intent.getStringExtra(EXTRA_PATIENT_UID)
        val doctorUid = intent.getStringExtra(EXTRA_DOCTOR_UID)
        // Observable.just emits this one request and completes, so appointments are fetched once
        // per onCreate, including after the activity is recreated.
        val uiEventsObservable =
                Observable.just(AppointmentsUiIntent.GetAppointments(patientUid, doctorUid))
        val uiStatesObservable = uiEventsObservable.compose(appointmentsViewModel.bind())
        val disposable =
                uiStatesObservable.subscribe({
                    // Each sealed state maps to one screen method; Error's message is not used,
                    // and only the generic error view is shown.
                    when (it) {
                        is AppointmentsUiState.InitialState -> initialUiState()
                        is AppointmentsUiState.Loading      -> loadingUiState()
                        is AppointmentsUiState.Empty        -> emptyUiState()
                        is AppointmentsUiState.Error        -> errorUiState()
                        is AppointmentsUiState.ShowAppointments -> showCheckInsUiState(it.uiModels)
                    }
                })
        addCreateSubscription(disposable)
    }

    private fun initViewModel() {
        // The view model and its repository chain are built fresh on every onCreate, so nothing is
        // kept across recreation.
        appointmentsViewModel = AppointmentsViewModel(
                ScheduleRepository(ScheduleFsDao(FirebaseFirestore.getInstance()))
        )
    }

    private fun initialUiState() {
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        // Added once here, not on every list update, so dividers do not stack up.
        recycler_view_appointments.addItemDecoration(
                DividerItemDecoration(this, LinearLayoutManager.VERTICAL))
    }

    private fun errorUiState() {
        showError()
    }

    private fun loadingUiState() {
        showLoading()
    }

    private fun emptyUiState() {
        showEmpty(R.drawable.drawable_ic_empty_appointment, R.string.appointments_empty_title,
                R.string.appointments_empty_description)
    }

    // Every ShowAppointments state sets a new layout manager and adapter, replacing the previous
    // list rather than updating it, and only then reveals the content.
    private fun showCheckInsUiState(uiModels: List<AppointmentUiModel>) {
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recycler_view_appointments.layoutManager = layoutManager
        recycler_view_appointments.adapter =
                AppointmentsAdapter(uiModels, this)
        showContent()
    }
}
