/*
 * Screen where a doctor creates a new appointment, books a follow-up, or moves an existing one,
 * depending on the ScheduleType passed in the launching Intent. onCreate builds an
 * AddScheduleViewModel over a Firestore-backed ScheduleRepository and wires one event stream into
 * it. That stream merges throttled save clicks with a subject that re-submits after the
 * double-appointment dialog. Each AddScheduleUiState coming back is rendered by a single when
 * block, and the fields are set up only when InitialState arrives. The check-in date and time are
 * kept in two fields that the pickers overwrite and that createUiIntentFromSource reads at submit
 * time.
 */
package com.zentaza.doctalk.app.doctor.patientschedule

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import com.zentaza.doctalk.app.doctor.R
import com.zentaza.doctalk.app.doctor.analytics.AnalyticsManager
import com.zentaza.doctalk.common.core.UiStateActivity
import com.zentaza.doctalk.common.extensions.toEpochMilli
import com.zentaza.doctalk.common.repos.schedules.ScheduleDao
import com.zentaza.doctalk.common.repos.schedules.ScheduleFsDao
import com.zentaza.doctalk.common.repos.schedules.ScheduleRepository
import com.zentaza.doctalk.common.uielements.CountryCodesAdapter
import com.google.firebase.firestore.FirebaseFirestore
import com.jakewharton.rxbinding2.internal.VoidToUnit
import com.jakewharton.rxbinding2.view.RxView
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import kotlin.jvm.JvmField
import kotlinx.android.synthetic.main.activity_add_schedule.*
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.LocalTime
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter

class AddScheduleActivity : UiStateActivity() {

    companion object {
        /**
         * Builds the launch Intent; scheduleType is the only required argument because
         * createUiIntentFromSource throws when the source extra is missing, while any null
         * optional simply leaves its field editable or defaulted.
         */
        fun createIntent(
            context: Context,
            title: String? = null,
            patientName: String? = null,
            patientUid: String? = null,
            mobileNumber: String? = null,
            scheduleUid: String? = null,
            scheduleType: ScheduleType,
            appointmentScheduledAt: Long? = null
        ): Intent {
            val addScheduleIntent = Intent(context, AddScheduleActivity::class.java)
            addScheduleIntent.putExtra(EXTRA_TITLE, title)
            addScheduleIntent.putExtra(EXTRA_PATIENT_NAME, patientName)
            addScheduleIntent.putExtra(EXTRA_MOBILE_NUMBER, mobileNumber)
            addScheduleIntent.putExtra(EXTRA_SCHEDULE_ID, scheduleUid)
            addScheduleIntent.putExtra(EXTRA_PATIENT_UID, patientUid)
            addScheduleIntent.putExtra(EXTRA_SOURCE, scheduleType)
            // Read back only when the source is NEXT_SCHEDULE, where it sets the starting and
            // minimum check-in date.
            addScheduleIntent.putExtra(
                EXTRA_APPOINTMENT_SCHEDULED_AT,
                appointmentScheduledAt
            )

            return addScheduleIntent
        }


        /**
         * Pulls the first plus sign followed by digits out of a spinner label, so a label such as
         * "India (+91)" yields "+91".
         */
        @JvmField
        val countryCodePattern: Pattern = Pattern.compile("(\\+[0-9]+)")
        /**
         * Full month name, two-digit day and four-digit year, used both for the date field text
         * and for its updates from the picker.
         */
        private const val DATE_FORMAT = "MMMM dd, yyyy"
        /**
         * Twelve-hour clock with AM/PM marker, so 14:05 is shown as "02:05 PM".
         */
        private const val TIME_FORMAT = "hh:mm a"
        /**
         * Clicks on save within this many milliseconds after an accepted click are dropped.
         */
        private const val BUTTON_THROTTLE_DURATION_MILLS = 500L

        /**
         * Intent extra keys, written by createIntent and read back in initialUiState, setupToolbar
         * and createUiIntentFromSource.
         */
        private const val EXTRA_TITLE = "EXTRA_TITLE"
        private const val EXTRA_PATIENT_NAME = "EXTRA_PATIENT_NAME"
        private const val EXTRA_PATIENT_UID = "EXTRA_PATIENT_UID"
        private const val EXTRA_MOBILE_NUMBER = "EXTRA_MOBILE_NUMBER"
        private const val EXTRA_SCHEDULE_ID = "EXTRA_SCHEDULE_ID"
        private const val EXTRA_SOURCE = "EXTRA_SOURCE"
        private const val EXTRA_APPOINTMENT_SCHEDULED_AT = "EXTRA_APPOINTMENT_SCHEDULED_AT"
    }

    private lateinit var addScheduleViewModel: AddScheduleViewModel
    /**
     * Lets code outside the save button, namely the double-appointment dialog, push intents into
     * the same stream the view model consumes.
     */
    private var uiIntentPublishSubject = PublishSubject.create<AddScheduleUiIntent>()
    /**
     * Default check-in values are the moment the activity is created; the pickers replace them and
     * the submitted intent reads whatever is current.
     */
    private var checkInTime: LocalTime = LocalTime.now()
    private var checkInDate: LocalDate = LocalDate.now()

    /**
     * The view model must exist before the bindings, because initRxViewBindings composes the
     * stream with addScheduleViewModel.bind().
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViewModel()
        initRxViewBindings()
    }

    /**
     * Initialize ViewModel
     */
    private fun initViewModel() {
        // The Firestore instance feeds a ScheduleFsDao, which backs the repository;
        // PhoneNumberUtil is created with this context and given to the view model alongside it.
        val firestoreDb = FirebaseFirestore.getInstance()
        val scheduleDao: ScheduleDao = ScheduleFsDao(firestoreDb)
        val scheduleRepository = ScheduleRepository(scheduleDao)
        val phoneNumberUtil = PhoneNumberUtil.createInstance(this)
        addScheduleViewModel =
            AddScheduleViewModel(scheduleRepository, phoneNumberUtil)
    }

    /**
     * Setup RxView bindings and merge all UI events
     */
    private fun initRxViewBindings() {
        // throttleFirst passes the first click and ignores the rest of the window, so a quick
        // double tap produces a single save intent with the double-appointment check requested.
        val saveButtonEventObservable = RxView.clicks(button_save_schedule)
            .map(VoidToUnit)
            .throttleFirst(BUTTON_THROTTLE_DURATION_MILLS, TimeUnit.MILLISECONDS)
            .map { createUiIntentFromSource(true) }

        // Both sources feed one stream so the view model sees manual saves and dialog
        // re-submissions in the same order they happen.
        val allEventsObservable = Observable.merge(
            uiIntentPublishSubject,
            saveButtonEventObservable
        )

        // Every state is handled on the same subscriber; the when must gain a branch for each new
        // AddScheduleUiState subtype.
        val disposable = allEventsObservable
            .compose(addScheduleViewModel.bind())
            .subscribe { uiState ->
                when (uiState) {
                    is AddScheduleUiState.InitialState -> initialUiState()
                    is AddScheduleUiState.InvalidInput -> invalidInputUiState(uiState)
                    is AddScheduleUiState.Loading -> loadingUiState()
                    is AddScheduleUiState.Error -> errorUiState(uiState.message)
                    is AddScheduleUiState.Success -> successUiState(uiState.message)
                    is AddScheduleUiState.RescheduleSuccess -> rescheduleSuccessUiState(uiState.message)
                    is AddScheduleUiState.RescheduleError -> rescheduleErrorUiState(uiState.message)
                    is AddScheduleUiState.DoubleAppointmentFound -> doubleAppointmentFoundUiState()
                }
            }

        addCreateSubscription(disposable)
    }

    /**
     * Fields and pickers are set up here rather than in onCreate, so they are ready only once the
     * view model emits InitialState.
     */
    private fun initialUiState() {
        setupToolbar()

        /**
         * If [ScheduleType] is [ScheduleType.NEXT_SCHEDULE], checkInDate starts at appointmentScheduledAt
         * instead of today.
         */
        if (intent.getSerializableExtra(EXTRA_SOURCE) == ScheduleType.NEXT_SCHEDULE) {
            // If no scheduled time was passed, the current time is the fallback, so the date stays
            // today.
            checkInDate = Instant.ofEpochMilli(
                intent.getLongExtra(
                    EXTRA_APPOINTMENT_SCHEDULED_AT,
                    LocalDateTime.now().toEpochMilli()
                )
            ).atZone(ZoneId.systemDefault()).toLocalDate()
        }

        if (intent.getStringExtra(EXTRA_PATIENT_NAME) != null) {
            // Patient Name is passed as an intent extra
            edit_text_patient_name.setText(intent.getStringExtra(EXTRA_PATIENT_NAME))
            // A name supplied by the caller is fixed and cannot be edited.
            edit_text_patient_name.isEnabled = false
        }

        if (intent.getStringExtra(EXTRA_MOBILE_NUMBER) != null) {
            // Mobile Number is passed as an intent extra
            edit_text_mobile_number.setText(intent.getStringExtra(EXTRA_MOBILE_NUMBER))
            edit_text_mobile_number.isEnabled = false
            // A supplied number is used as it is, so the country code spinner is hidden and never
            // consulted for it.
            spinner_country_codes.visibility = View.GONE
        }

        // The pickers must start after checkInDate is settled above, since they read it for the
        // shown text and the minimum date.
        initDatePicker() // Init Date Picker for picking check in date
        initTimePicker() // Init Time Picker for picking check in time
        initCountryCodeSpinner() // Init Spinner for choosing country code
    }

    /**
     * Each flagged field gets its own error message; fields not flagged are left unchanged.
     */
    private fun invalidInputUiState(invalidInputUiState: AddScheduleUiState.InvalidInput) {
        dismissKeyboard() // Dismiss the keyboard here

        if (invalidInputUiState.invalidPatientName)
            edit_text_patient_name.error = getString(R.string.add_schedule_invalid_name)

        if (invalidInputUiState.invalidMobileNumber)
            edit_text_mobile_number.error =
                getString(R.string.add_schedule_invalid_mobile_number)

        if (invalidInputUiState.invalidDate)
            edit_text_schedule_date.error = getString(R.string.add_schedule_invalid_date)

        if (invalidInputUiState.invalidTime)
            edit_text_schedule_time.error = getString(R.string.add_schedule_invalid_time)

    }

    /**
     * The success event is logged to analytics before the toast, and the screen then closes.
     */
    private fun successUiState(message: String) {
        AnalyticsManager.client.logEvent(AnalyticsManager.EventType.SCHEDULE_APPOINTMENT_SUCCESS)
        showToast(message, Toast.LENGTH_LONG)
        finish() // finish this activity
    }

    /**
     * A null message shows no toast, but the progress dialog is still dismissed.
     */
    private fun rescheduleErrorUiState(message: String?) {
        message?.let { showToast(it) }
        hideProgressDialog()
    }

    /**
     * Same handling as the reschedule error: an optional toast, then the progress dialog is
     * hidden.
     */
    private fun errorUiState(message: String?) {
        message?.let { showToast(it) }
        hideProgressDialog()
    }

    private fun loadingUiState() {
        // The dialog stays up until an error, a dialog choice or finish() removes it.
        showProgressDialog("Saving...")
    }

    /**
     * Unlike successUiState, no analytics event is logged here.
     */
    private fun rescheduleSuccessUiState(message: String) {
        showToast(message)
        finish()
    }

    /**
     * The progress dialog is left showing while this alert is open; either button then decides
     * what happens to it.
     */
    private fun doubleAppointmentFoundUiState() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        with(builder) {
            setTitle(null)
            setMessage(getString(R.string.add_schedule_double_appointment_message))
            // Confirming re-sends the same form data with the double-appointment check flag set to
            // false, going through the subject rather than the throttled button.
            setPositiveButton(
                getString(R.string.add_schedule_double_appointments_alert_positive),
                DialogInterface.OnClickListener { dialog, id ->
                    uiIntentPublishSubject.onNext(createUiIntentFromSource(false))
                }
            )
            // Declining only hides the progress dialog, leaving the form as entered so the user
            // can change it.
            setNegativeButton(
                getString(R.string.add_schedule_double_appointments_alert_negative),
                DialogInterface.OnClickListener { dialog, id ->
                    hideProgressDialog()
                }
            )
        }

        builder.create().show()
    }

    private fun setupToolbar() {
        // The title extra overrides the default new-schedule title; the up arrow is handled in
        // onOptionsItemSelected.
        setSupportActionBar(toolbar_add_schedule)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)

            /**
             * Set title from Intent extra. However if title is not provided, set default title
             */
            title = intent.getStringExtra(EXTRA_TITLE) ?: getString(R.string.add_schedule_new_schedule_title)
        }

    }

    /**
     * Reads the current field values and the shared check-in date and time at the moment of
     * submission; any source value other than the three handled types, including a missing extra,
     * throws.
     */
    private fun createUiIntentFromSource(shouldCheckForDoubleAppointments: Boolean): AddScheduleUiIntent {
        return when (intent.getSerializableExtra(EXTRA_SOURCE)) {
            ScheduleType.NEW_SCHEDULE -> {
                /**
                 * If mobileNumber is passed as intent extra, use it directly to create
                 * input for UI intent
                 */
                var mobileNumber = intent.getStringExtra(EXTRA_MOBILE_NUMBER)
                /**
                 * Otherwise it will be constructed from country code and entered mobile number
                 */
                if (mobileNumber == null) {
                    // If the label has no match, the code is empty and the typed digits are used
                    // alone; with "+91" and typed "12345" the number becomes "+9112345".
                    val matcher = countryCodePattern.matcher(spinner_country_codes.selectedItem.toString())
                    val countryCode = if (matcher.find()) matcher.group() else ""
                    mobileNumber = countryCode + edit_text_mobile_number.text.toString()
                }
                // The patient uid may be null when the caller passed none.
                AddScheduleUiIntent.SaveSchedule(
                    getUid(),
                    edit_text_patient_name.text.toString(),
                    mobileNumber,
                    checkInDate,
                    checkInTime,
                    shouldCheckForDoubleAppointments,
                    intent.getStringExtra(EXTRA_PATIENT_UID)
                )
            }
            ScheduleType.NEXT_SCHEDULE -> {
                // The mobile number comes straight from the text field, with no country code
                // added.
                AddScheduleUiIntent.ScheduleNextAppointment(
                    getUid(),
                    edit_text_patient_name.text.toString(),
                    intent.getStringExtra(EXTRA_PATIENT_UID),
                    edit_text_mobile_number.text.toString(),
                    checkInDate,
                    checkInTime,
                    shouldCheckForDoubleAppointments
                )
            }
            ScheduleType.RESCHEDULE -> {
                // Only the schedule id and the new date and time are sent; name and number fields
                // are not read.
                AddScheduleUiIntent.RescheduleAppointment(
                    getUid(),
                    intent.getStringExtra(EXTRA_SCHEDULE_ID),
                    checkInDate,
                    checkInTime,
                    shouldCheckForDoubleAppointments
                )
            }
            else -> throw IllegalArgumentException("Invalid ScheduleType")
        }
    }


    /**
     * Inits [DatePickerDialog] for picking up check in date.
     *
     * Uses default layout parameters for [DatePickerDialog]. Dates before the first check in date
     * are rejected inside its [DatePickerDialog.OnDateSetListener] callback.
     */
    private fun initDatePicker() {
        // The field is filled at once so the default or passed-in date is visible before the
        // picker is opened.
        val dateFormatter = DateTimeFormatter.ofPattern(DATE_FORMAT)
        edit_text_schedule_date.setText(checkInDate.format(dateFormatter))

        val today = LocalDate.now()
        // Captured as a val because checkInDate is reassigned on every valid pick, and the lower
        // bound must stay fixed.
        val firstCheckInDate = checkInDate
        val datePickerDialog = DatePickerDialog(
            this,
            DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                val selectedDate = LocalDate.of(year, monthOfYear + 1, dayOfMonth)
                // This checks against the first check in date, as minDate does, not today. For
                // NEXT_SCHEDULE that means no date before the existing appointment can be picked.
                if (selectedDate.isBefore(firstCheckInDate))
                    // On rejection checkInDate and the field keep their previous values.
                    showToast(getString(R.string.date_picker_invalid_date_selected))
                else {
                    // The picker's month is zero-based, which the listener corrects by adding one,
                    // so picking month 0 stores January.
                    checkInDate = selectedDate
                    /**
                     * Do not forget to update [edit_text_schedule_date]
                     */
                    edit_text_schedule_date.setText(checkInDate.format(dateFormatter))
                }
            },
            today.year,
            today.monthValue - 1,
            today.dayOfMonth
        )

        // Min date is the check in date
        datePickerDialog.datePicker.minDate = checkInDate.atStartOfDay().toEpochMilli()

        edit_text_schedule_date.setOnClickListener {
            dismissKeyboard()
            datePickerDialog.show()
        }
    }

    /**
     * Init Time picker for picking up schedule time
     */
    private fun initTimePicker() {
        // The field shows the creation-time default until the user picks a time.
        val timeFormatter = DateTimeFormatter.ofPattern(TIME_FORMAT)
        edit_text_schedule_time.setText(checkInTime.format(timeFormatter))

        // The dialog opens at the current hour and minute in 12-hour mode; any time of day is
        // accepted without checks.
        val timePicker = TimePickerDialog(
            this,
            TimePickerDialog.OnTimeSetListener { view, hourOfTheDay, minute ->
                checkInTime = LocalTime.of(hourOfTheDay, minute)
                edit_text_schedule_time.setText(checkInTime.format(timeFormatter))
            },
            LocalDateTime.now().hour,
            LocalDateTime.now().minute,
            false
        )

        edit_text_schedule_time.setOnClickListener {
            dismissKeyboard()
            timePicker.show()
        }
    }

    /**
     * The country list from resources is sorted alphabetically before being shown.
     */
    private fun initCountryCodeSpinner() {
        val countryCode = this.resources.getStringArray(R.array.sign_up_country_codes)
            .asList().sorted()

        val countryDialingCodeAdapter = CountryCodesAdapter(this, ArrayList(countryCode))
            .apply { setDropDownViewResource(android.R.layout.simple_dropdown_item_1line) }

        spinner_country_codes.adapter = countryDialingCodeAdapter

        // Preselects the entry whose label is exactly this string, so the label in the resource
        // array must match it character for character.
        val index = countryDialingCodeAdapter.getPosition("India (+91)")
        spinner_country_codes.setSelection(index)
    }

    /**
     * Up navigation behaves like back; the result of super is still returned for every item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Layout whose views are reached through the synthetic properties used throughout this
     * activity.
     */
    override fun getLayoutId() = R.layout.activity_add_schedule
}
