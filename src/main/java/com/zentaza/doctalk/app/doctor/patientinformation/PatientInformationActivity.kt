/*
 * Shows a doctor's view of one patient and launches the follow-up screens for that patient.
 * onCreate reads the patient name and uid from the launching intent, builds a view model over
 * Firestore and Realtime Database repositories, and subscribes to it. The view model receives a
 * merged stream of intents: a one-shot patient-info request, plus pregnancy-detail requests pushed
 * later through a subject. Each state it emits is rendered into one section of the screen: header,
 * medical records, appointments, or LMP/EDD dates. Fields such as mobileNumber, doctorSpeciality
 * and recordsAdapter are filled by earlier states and read by later handlers and button clicks, so
 * the order in which states arrive matters.
 */
package com.zentaza.doctalk.app.doctor.patientinformation

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import com.zentaza.doctalk.app.doctor.R
import com.zentaza.doctalk.app.doctor.analytics.AnalyticsManager
import com.zentaza.doctalk.app.doctor.chat.ChatActivity
import com.zentaza.doctalk.app.doctor.doctornotes.ImageNotesActivity
import com.zentaza.doctalk.app.doctor.doctornotes.TextNotesActivity
import com.zentaza.doctalk.app.doctor.medicalhistory.MedicalHistoryActivity
import com.zentaza.doctalk.app.doctor.patientschedule.AddScheduleActivity
import com.zentaza.doctalk.app.doctor.patientschedule.ScheduleType
import com.zentaza.doctalk.app.doctor.repos.payments.PaymentsFbDao
import com.zentaza.doctalk.app.doctor.repos.payments.PaymentsRepository
import com.zentaza.doctalk.common.appointments.AppointmentUiModel
import com.zentaza.doctalk.common.appointments.AppointmentsActivity
import com.zentaza.doctalk.common.appointments.AppointmentsAdapter
import com.zentaza.doctalk.common.bottomsheetpicker.OptionsBottomSheet
import com.zentaza.doctalk.common.bottomsheetpicker.SpanningLinearLayoutManager
import com.zentaza.doctalk.common.core.UiStateActivity
import com.zentaza.doctalk.common.core.UserType
import com.zentaza.doctalk.common.medicalrecords.MedicalRecordUiModel
import com.zentaza.doctalk.common.medicalrecords.MedicalRecordsActivity
import com.zentaza.doctalk.common.medicalrecords.MedicalRecordsAdapter
import com.zentaza.doctalk.common.models.DoctorSpeciality
import com.zentaza.doctalk.common.ped.PedMedicalDetailsActivity
import com.zentaza.doctalk.common.recordpreview.RecordPreviewActivity
import com.zentaza.doctalk.common.repos.doctorFeatureOptIn.DoctorFeatureOptInFsDao
import com.zentaza.doctalk.common.repos.doctorFeatureOptIn.DoctorFeatureOptInRepository
import com.zentaza.doctalk.common.repos.doctorprofiles.DoctorProfileRepository
import com.zentaza.doctalk.common.repos.doctorprofiles.ProfileModel
import com.zentaza.doctalk.common.repos.medicalHistory.MedicalHistoryFsDao
import com.zentaza.doctalk.common.repos.medicalHistory.MedicalHistoryRepository
import com.zentaza.doctalk.common.repos.medicalrecords.MedicalRecordFsDao
import com.zentaza.doctalk.common.repos.medicalrecords.MedicalRecordRepository
import com.zentaza.doctalk.common.repos.patientprofiles.PatientProfileFbDao
import com.zentaza.doctalk.common.repos.patientprofiles.PatientProfileRepository
import com.zentaza.doctalk.common.repos.schedules.ScheduleFsDao
import com.zentaza.doctalk.common.repos.schedules.ScheduleRepository
import com.zentaza.doctalk.common.uielements.ProfilePictureView
import com.zentaza.doctalk.common.viewfiles.FilesActivity
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.FirebaseFirestore

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter

class PatientInformationActivity : UiStateActivity() {

    /**
     * Feeds GetPregnancyInformation intents into the same stream as the patient-info request. It
     * is pushed only from showPatientInfoUiState, and only for gynaecologists. A PublishSubject
     * drops values sent before it has a subscriber, but it is subscribed in onCreate, before any
     * state can arrive.
     */
    private val getPregnancyDetailsPublishSubject =
        PublishSubject.create<PatientInformationUiIntent.GetPregnancyInformation>()

    /**
     * patientName and patientUid are assigned in onCreate, before anything else reads them.
     */
    private lateinit var patientName: String
    private lateinit var patientUid: String
    /**
     * mobileNumber and doctorSpeciality are assigned only in showPatientInfoUiState. The
     * action-button handlers read them, and those buttons exist only after that method has run.
     */
    private lateinit var mobileNumber: String
    private lateinit var doctorSpeciality: String
    private lateinit var patientInformationViewModel: PatientInformationViewModel
    /**
     * Built on the first tap of the notes button and reused after that, so the sheet and its
     * option list are created only once.
     */
    private var optionsBottomSheet: OptionsBottomSheet<NotesOptionsModel>? = null
    /**
     * Created in initialUiState. showMedicalRecordsUiState calls submitList on it, so InitialState
     * must be rendered before ShowMedicalRecords arrives.
     */
    private lateinit var recordsAdapter: MedicalRecordsAdapter

    override fun getLayoutId() = R.layout.activity_patient_information

    /**
     * The extras must be read before initRxViewBindings, because the first intent it builds
     * carries patientUid. initViewModel must also run before it, since the stream is composed
     * through the view model.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        patientName = intent.getStringExtra(EXTRA_PATIENT_NAME)
        patientUid = intent.getStringExtra(EXTRA_PATIENT_UID)
        initViewModel()
        initRxViewBindings()
        loadProfileImage()
    }

    /**
     * Each repository wraps a DAO over either a Firestore instance or a Realtime Database root
     * reference. The view model receives all of them, in the constructor order shown.
     */
    private fun initViewModel() {

        val medicalRecordsRepository = MedicalRecordRepository(MedicalRecordFsDao(FirebaseFirestore.getInstance()))

        val paymentsRepository = PaymentsRepository(PaymentsFbDao(FirebaseDatabase.getInstance().reference))

        val patientProfileRepository = PatientProfileRepository(PatientProfileFbDao(FirebaseDatabase.getInstance().reference))

        val medicalHistoryRepository = MedicalHistoryRepository(MedicalHistoryFsDao(FirebaseFirestore.getInstance()))

        val doctorFeatureOptInRepository = DoctorFeatureOptInRepository(DoctorFeatureOptInFsDao(FirebaseFirestore.getInstance()))

        val doctorProfileRepository = DoctorProfileRepository(FirebaseDatabase.getInstance().reference, ProfileModel.INSTANCE)

        val scheduleRepository = ScheduleRepository(ScheduleFsDao(FirebaseFirestore.getInstance()))

        patientInformationViewModel = PatientInformationViewModel(
            patientProfileRepository,
            doctorProfileRepository,
            medicalRecordsRepository,
            paymentsRepository,
            scheduleRepository,
            medicalHistoryRepository,
            doctorFeatureOptInRepository
        )
    }

    private fun initRxViewBindings() {

        // The doctor uid is read once here and baked into the initial request.
        val doctorUid = getUid()

        // Observable.just emits a single GetPatientInformation intent when the stream is
        // subscribed, then completes.
        val getPatientInfoIntent = Observable.just(
            PatientInformationUiIntent.GetPatientInformation(patientUid = patientUid, doctorUid = doctorUid)
        )

        // merge completes only when every source completes. The subject never completes here, so
        // the stream stays open for pregnancy requests after the one-shot patient-info intent has
        // finished.
        val uiIntents = Observable.merge(getPatientInfoIntent, getPregnancyDetailsPublishSubject)

        // compose hands the intent stream to the view model's bind transformer, which turns the
        // intents into PatientInformationUiState values rendered below.
        addCreateSubscription(
            uiIntents.compose(patientInformationViewModel.bind())
                .subscribe {
                    // Each state updates only its own section of the screen. The one exception is
                    // Error, which closes the activity.
                    when (it) {
                        is PatientInformationUiState.InitialState -> initialUiState()
                        is PatientInformationUiState.Loading -> loadingUiState()
                        is PatientInformationUiState.Error -> errorUiState(it.message)
                        is PatientInformationUiState.ShowPatientInfo -> showPatientInfoUiState(it.uiModel)
                        is PatientInformationUiState.MedicalRecordsLoading -> loadingMedicalRecordsUiState()
                        is PatientInformationUiState.ShowMedicalRecords -> showMedicalRecordsUiState(
                            it.uiModels,
                            it.areMoreMedicalRecordsPresent
                        )
                        is PatientInformationUiState.MedicalRecordsNotFound -> medicalRecordsNotFoundUiState()
                        is PatientInformationUiState.AppointmentsLoading -> appointmentsLoadingUiState()
                        is PatientInformationUiState.ShowAppointments -> showAppointmentsUiState(
                            it.uiModels,
                            it.areMoreAppointmentsPresent
                        )
                        is PatientInformationUiState.AppointmentsNotFound -> appointmentsNotFoundUiState()
                        is PatientInformationUiState.PregnancyDetailsNotFound -> pregnancyDetailsNotFoundUiState()
                        is PatientInformationUiState.ShowPregnancyDetails -> showPregnancyDetails(
                            it.lmp,
                            it.edd
                        )
                    }
                }
        )
    }

    /**
     * Sets up the static parts of the screen: the up button, the patient name from the intent, and
     * the records list. The "more" buttons and the empty-appointments text stay hidden until later
     * states say otherwise.
     */
    private fun initialUiState() {
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowTitleEnabled(false)
        }
        findViewById<TextView>(R.id.text_name).text = patientName
        findViewById<Button>(R.id.button_more_medical_records).visibility = View.GONE
        findViewById<Button>(R.id.button_more_appointments).visibility = View.GONE
        findViewById<TextView>(R.id.text_empty_appointments).visibility = View.GONE
        // Tapping a record row opens its preview, identified by medicalRecordUid.
        recordsAdapter = MedicalRecordsAdapter { uiModel ->
            openRecordPreviewActivity(uiModel)
        }
        findViewById<RecyclerView>(R.id.recycler_view_medical_records).apply {
            layoutManager = LinearLayoutManager(this@PatientInformationActivity, LinearLayoutManager.VERTICAL, false)
            addItemDecoration(
                DividerItemDecoration(
                    this@PatientInformationActivity,
                    DividerItemDecoration.VERTICAL
                )
            )
            adapter = recordsAdapter
        }
    }

    private fun loadingUiState() = showLoading()

    /**
     * With a null message the activity closes without a toast.
     */
    private fun errorUiState(message: String?) {
        message?.let { showToast(it) }
        finish()
    }

    private fun showPatientInfoUiState(uiModel: PatientInfoUiModel) {
        // toString() turns a null into the text "null". A null speciality therefore matches
        // neither gynaecologist nor pediatrician, so no pregnancy request is sent and no family
        // button is shown.
        mobileNumber = uiModel.mobileNumber.toString()
        doctorSpeciality = uiModel.doctorSpeciality.toString()
        val doctorUid = getUid()
        // The comparison ignores case, so "gynaecologist" and "GYNAECOLOGIST" both match
        // simpleName.
        val isGynaecologist = doctorSpeciality.equals(DoctorSpeciality.GYNAECOLOGIST.simpleName, true)
        if (isGynaecologist) {
            // The result comes back later through the same subscription, as ShowPregnancyDetails
            // or PregnancyDetailsNotFound. Both of those call showContent.
            getPregnancyDetailsPublishSubject.onNext(
                PatientInformationUiIntent.GetPregnancyInformation(
                    patientUid = patientUid,
                    doctorUid = doctorUid
                )
            )
        } else {
            // For non-gynaecologists, the not-found state is applied directly. It is what calls
            // showContent here, and it keeps the LMP and EDD rows hidden.
            pregnancyDetailsNotFoundUiState()
        }
        findViewById<TextView>(R.id.text_doctalk_revenue_value)
            .text = uiModel.totalRevenue.toString()
        // The header text, action buttons and more-details button are all rebuilt from this same
        // model each time ShowPatientInfo arrives.
        bindPatientInfo(uiModel)
        initActionButtonsRecyclerView(uiModel.chatOptIn)
        initMoreDetailsButton(uiModel.areMoreDetailsPresent)
    }

    /**
     * Swaps the records list for its spinner while records load.
     */
    private fun loadingMedicalRecordsUiState() {
        findViewById<ProgressBar>(R.id.progress_bar_medical_records).visibility = View.VISIBLE
        findViewById<RecyclerView>(R.id.recycler_view_medical_records).visibility = View.GONE
    }

    /**
     * Shows the records header and list and hands the models to the adapter. The "more" button
     * appears only when the view model reports further records beyond this list.
     */
    private fun showMedicalRecordsUiState(
        uiModels: List<MedicalRecordUiModel>,
        areMoreMedicalRecordsPresent: Boolean
    ) {
        findViewById<ProgressBar>(R.id.progress_bar_medical_records).visibility = View.GONE
        findViewById<RecyclerView>(R.id.recycler_view_medical_records).visibility = View.VISIBLE
        findViewById<TextView>(R.id.text_medical_records_header).visibility = View.VISIBLE
        recordsAdapter.submitList(uiModels)

        if (areMoreMedicalRecordsPresent) {
            findViewById<Button>(R.id.button_more_medical_records)
                .apply {
                    visibility = View.VISIBLE
                    // getUid() is called at click time, not when the listener is attached. The
                    // listener is replaced on every ShowMedicalRecords emission.
                    setOnClickListener {
                        val intent = MedicalRecordsActivity.createIntent(
                            this@PatientInformationActivity,
                            patientUid,
                            getUid()
                        )
                        startActivity(intent)
                    }
                }
        } else {
            findViewById<Button>(R.id.button_more_medical_records).visibility = View.GONE
        }
    }

    /**
     * With no records, the whole section disappears, header included. Contrast
     * appointmentsNotFoundUiState, which keeps its header and shows an empty message instead.
     */
    private fun medicalRecordsNotFoundUiState() {
        findViewById<ProgressBar>(R.id.progress_bar_medical_records).visibility = View.GONE
        findViewById<RecyclerView>(R.id.recycler_view_medical_records).visibility = View.GONE
        findViewById<TextView>(R.id.text_medical_records_header).visibility = View.GONE
        findViewById<Button>(R.id.button_more_medical_records).visibility = View.GONE
    }

    private fun appointmentsLoadingUiState() {
        findViewById<ProgressBar>(R.id.progress_bar_appointments).visibility = View.VISIBLE
        findViewById<RecyclerView>(R.id.recycler_view_patient_appointments).visibility = View.GONE
    }

    /**
     * Unlike the records list, a new layout manager and a new AppointmentsAdapter are set on every
     * emission, and the list is not diffed.
     */
    private fun showAppointmentsUiState(
        uiModels: List<AppointmentUiModel>,
        areMoreAppointmentsPresent: Boolean
    ) {
        findViewById<ProgressBar>(R.id.progress_bar_appointments).visibility = View.GONE
        findViewById<TextView>(R.id.text_empty_appointments).visibility = View.GONE
        findViewById<RecyclerView>(R.id.recycler_view_patient_appointments).visibility = View.VISIBLE
        findViewById<TextView>(R.id.text_appointments_header).visibility = View.VISIBLE

        // Inside with, orientation resolves to this LinearLayoutManager's orientation, VERTICAL,
        // so the divider follows the list direction.
        with(LinearLayoutManager(this@PatientInformationActivity, LinearLayoutManager.VERTICAL, false)) {
            findViewById<RecyclerView>(R.id.recycler_view_patient_appointments).layoutManager = this
            findViewById<RecyclerView>(R.id.recycler_view_patient_appointments)
                .addItemDecoration(DividerItemDecoration(this@PatientInformationActivity, orientation))
        }

        findViewById<RecyclerView>(R.id.recycler_view_patient_appointments).adapter =
            AppointmentsAdapter(
                uiModels = uiModels,
                context = this@PatientInformationActivity
            )

        if (areMoreAppointmentsPresent) {
            findViewById<Button>(R.id.button_more_appointments)
                .apply {
                    visibility = View.VISIBLE
                    setOnClickListener {
                        val intent = AppointmentsActivity.createIntent(
                            this@PatientInformationActivity,
                            patientUid,
                            getUid()
                        )
                        startActivity(intent)
                    }
                }
        } else {
            findViewById<Button>(R.id.button_more_appointments).visibility = View.GONE
        }
    }

    /**
     * Keeps the appointments header and shows the empty-appointments text, while hiding the
     * spinner, the list and the "more" button.
     */
    private fun appointmentsNotFoundUiState() {
        with(findViewById<ProgressBar>(R.id.progress_bar_appointments)) { visibility = View.GONE }
        with(findViewById<RecyclerView>(R.id.recycler_view_patient_appointments)) { visibility = View.GONE }
        with(findViewById<Button>(R.id.button_more_appointments)) { visibility = View.GONE }
        with(findViewById<TextView>(R.id.text_appointments_header)) { visibility = View.VISIBLE }
        with(findViewById<TextView>(R.id.text_empty_appointments)) { visibility = View.VISIBLE }
    }

    /**
     * Reveals the content and hides both date rows.
     */
    private fun pregnancyDetailsNotFoundUiState() {
        showContent()
        findViewById<TextView>(R.id.text_lmp).visibility = View.GONE
        findViewById<TextView>(R.id.text_edd).visibility = View.GONE
    }

    /**
     * Each date is shown or hidden on its own. For example, a known LMP with a null EDD shows only
     * the LMP row.
     */
    private fun showPregnancyDetails(lmp: LocalDate?, edd: LocalDate?) {
        showContent()
        // The pattern prints a full month name, a two-digit day, a comma and a four-digit year.
        val formatter = DateTimeFormatter.ofPattern(EDD_LMP_FORMAT)
        lmp?.let {
            findViewById<TextView>(R.id.text_lmp).visibility = View.VISIBLE
            val lmpDate = lmp.format(formatter)
            findViewById<TextView>(R.id.text_lmp).text = getString(R.string.patient_information_lmp_text, lmpDate)
        } ?: run {
            findViewById<TextView>(R.id.text_lmp).visibility = View.GONE
        }
        edd?.let {
            findViewById<TextView>(R.id.text_edd).visibility = View.VISIBLE
            val eddDate = edd.format(formatter)
            findViewById<TextView>(R.id.text_edd).text = getString(R.string.patient_information_edd_text, eddDate)
        } ?: run {
            findViewById<TextView>(R.id.text_edd).visibility = View.GONE
        }
    }

    private fun openRecordPreviewActivity(uiModel: MedicalRecordUiModel) {
        val intent = RecordPreviewActivity.createIntent(
            this@PatientInformationActivity,
            uiModel.medicalRecordUid
        )
        startActivity(intent)
    }

    /**
     * Joins the non-blank fields with the bullet string resource. For example, age "32", gender
     * "F" and case "7" give "32 <bullet> F <bullet> Case #7". If age is blank and gender is "F",
     * the text starts with a space, giving " <bullet> F".
     */
    private fun bindPatientInfo(uiModel: PatientInfoUiModel) {
        var patientInfo = ""
        if (!uiModel.age.isNullOrBlank()) {
            patientInfo = patientInfo.plus(uiModel.age.toString())
        }
        if (!uiModel.gender.isNullOrBlank()) {
            patientInfo = patientInfo.plus(" ${getString(R.string.bullet_character)} ${uiModel.gender}")
        }
        if (!uiModel.caseNumber.isNullOrBlank()) {
            patientInfo = patientInfo.plus(" ${getString(R.string.bullet_character)} Case #${uiModel.caseNumber}")
        }
        findViewById<TextView>(R.id.text_patient_info).text = patientInfo
    }

    /**
     * Buttons are identified by their text resource, and the click handler dispatches on that same
     * resource id.
     */
    private fun initActionButtonsRecyclerView(chatOptIn: Boolean) {
        val isPed = doctorSpeciality.equals(DoctorSpeciality.PEDIATRICIAN.simpleName, true)
        findViewById<RecyclerView>(R.id.recycler_view_action_buttons)
            .apply {
                adapter =
                    PatientInfoButtonsAdapter(createActionButtonModels(isPed, chatOptIn)) {
                        when (it.buttonTextRes) {
                            // mobileNumber is the value set from the patient-info model, not the
                            // launching intent's extra.
                            R.string.patient_info_call -> openDialer(mobileNumber)
                            R.string.patient_info_files -> openFilesActivity()
                            R.string.patient_info_notes -> showOptionsBottomSheet()
                            R.string.patient_info_appointment -> openAddScheduleActivity()
                            R.string.patient_info_message -> openChatActivity()
                            R.string.patient_info_family -> openPedMedicalDetailsActivity()
                            else -> throw IllegalArgumentException("Invalid arg: $it")
                        }
                    }
                layoutManager = SpanningLinearLayoutManager(
                    this@PatientInformationActivity,
                    LinearLayoutManager.HORIZONTAL,
                    false
                )
            }
    }

    /**
     * When further history is present, the button is shown and opens MedicalHistoryActivity for
     * this patient.
     */
    private fun initMoreDetailsButton(areMoreDetailsPresent: Boolean) {
        if (!areMoreDetailsPresent) {
            findViewById<Button>(R.id.button_more_patient_details)
                .visibility = View.GONE
        } else {
            findViewById<Button>(R.id.button_more_patient_details)
                .visibility = View.VISIBLE
            findViewById<Button>(R.id.button_more_patient_details).setOnClickListener {
                startActivity(MedicalHistoryActivity.createIntent(this, patientUid))
            }
        }
    }

    /**
     * The view is initialised with the patient uid and a placeholder, which is also used on load
     * error. It is then registered as a lifecycle observer, and onDestroy unregisters it.
     */
    private fun loadProfileImage() {
        with(findViewById<ProfilePictureView>(R.id.profile_picture_view_patient)) {
            initialize(
                uid = patientUid,
                placeHolderRes = R.drawable.drawable_ic_patient_image_placeholder,
                errorDrawableRes = R.drawable.drawable_ic_patient_image_placeholder,
                userType = UserType.PATIENT
            )
        }
        lifecycle.addObserver(findViewById<ProfilePictureView>(R.id.profile_picture_view_patient))
    }

    /**
     * An analytics event is logged on every tap, including taps after the sheet has already been
     * built.
     */
    private fun showOptionsBottomSheet() {
        if (optionsBottomSheet == null) {
            optionsBottomSheet = initBottomSheet()
        }
        AnalyticsManager.client.logEvent(
            AnalyticsManager.EventType.PATIENT_NOTES_CLICKED, mapOf("patientUid" to patientUid)
        )
        optionsBottomSheet?.show()
    }

    /**
     * Builds the notes sheet from the two options below. A click opens the matching notes screen
     * and then dismisses the sheet. Any other resource id matches no branch and does nothing.
     */
    private fun initBottomSheet() =
        OptionsBottomSheet<NotesOptionsModel>(this).apply {
            initBottomSheetModels(

                layoutRes = R.layout.layout_item_notes_options,

                models = createNotesOptions(),

                bindModel = { view, model ->
                    view.findViewById<TextView>(R.id.text_notes_options).setText(model.notesOptionsRes)
                },

                onItemClick = { model ->
                    when (model.notesOptionsRes) {
                        R.string.patient_information_options_sheet_text_notes -> {
                            openTextNotesActivity()
                            dismiss()
                        }
                        R.string.patient_information_options_sheet_image_notes -> {
                            openImageNotesActivity()
                            dismiss()
                        }
                    }
                }
            )
        }

    /**
     * Order sets the display order: text notes first, then image notes.
     */
    private fun createNotesOptions(): List<NotesOptionsModel> {
        val notesOptions = arrayListOf<NotesOptionsModel>()
        notesOptions.add(NotesOptionsModel(
            R.string.patient_information_options_sheet_text_notes
        ))
        notesOptions.add(NotesOptionsModel(
            R.string.patient_information_options_sheet_image_notes
        ))
        return notesOptions
    }

    private fun openTextNotesActivity() {
        val intent = TextNotesActivity.createIntent(this, patientUid)
        startActivity(intent)
    }

    /**
     * Logs a chat-open event marked with its origin, then opens the chat.
     */
    private fun openChatActivity() {
        AnalyticsManager.client.logEvent(
            AnalyticsManager.EventType.CHAT_OPEN_CLICKED,
            mapOf(
                "origin" to "patientInformation",
                "isUnread" to false,
                "notificationId" to "null"
            )
        )
        startActivity(
            ChatActivity.createIntent(
                this,
                patientName,
                patientUid,
                intent.getStringExtra(EXTRA_MOBILE_NUMBER),
                true
            )
        )
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in; it does not place the call. A
     * null mobile number reaches here as the text "null".
     */
    private fun openDialer(mobileNumber: String) {
        AnalyticsManager.client.logEvent(
            AnalyticsManager.EventType.CALL_PATIENT_CLICKED, mapOf("patientUid" to patientUid)
        )
        val intent = Intent(Intent.ACTION_DIAL)
        intent.data = Uri.parse("tel:$mobileNumber")
        startActivity(intent)
    }

    private fun openPedMedicalDetailsActivity() {
        val intent = PedMedicalDetailsActivity.createIntent(this, patientUid, UserType.DOCTOR)
        startActivity(intent)
    }

    /**
     * Passes the name and uid under literal extra keys, instead of going through a createIntent
     * helper like the other screens.
     */
    private fun openImageNotesActivity() {
        Intent(this@PatientInformationActivity, ImageNotesActivity::class.java).also {
            it.putExtra("patientName", patientName)
            it.putExtra("patientUid", patientUid)
            startActivity(it)
        }
    }

    /**
     * Opens the files screen for this patient, passing the app's package name as a literal string.
     */
    private fun openFilesActivity() {
        AnalyticsManager.client.logEvent(
            AnalyticsManager.EventType.PATIENT_FILES_CLICKED, mapOf("patientUid" to patientUid)
        )
        val intent = FilesActivity.createIntent(
            this@PatientInformationActivity,
            patientUid,
            "com.zentaza.doctalk.app.doctor"
        )
        startActivity(intent)
    }

    /**
     * Opens scheduling in new-schedule mode with the patient's details. The two remaining
     * arguments are passed as null.
     */
    private fun openAddScheduleActivity() {
        val scheduleType = ScheduleType.NEW_SCHEDULE
        val intent = AddScheduleActivity.createIntent(
            this@PatientInformationActivity,
            "Schedule",
            patientName,
            patientUid,
            mobileNumber,
            null,
            scheduleType,
            null
        )
        startActivity(intent)
    }

    /**
     * The list always starts with four buttons: call, files, notes, appointment. The other two are
     * appended conditionally. For example, with chat opt-in, not opened from chats, and a
     * pediatrician, there are six buttons ending in message and family. A gynaecologist opened
     * from chats gets only the four.
     */
    private fun createActionButtonModels(isPed: Boolean, chatOptIn: Boolean): List<PatientInfoButtonModel> {
        val createModel = { buttonTextRes: Int, buttonDrawableRes: Int ->
            PatientInfoButtonModel(buttonTextRes, buttonDrawableRes)
        }
        return mutableListOf(
            createModel(
                R.string.patient_info_call,
                R.drawable.drawable_ic_button_call
            ),
            createModel(
                R.string.patient_info_files,
                R.drawable.drawable_ic_button_files
            ),
            createModel(
                R.string.patient_info_notes,
                R.drawable.drawable_ic_button_notes
            ),
            createModel(
                R.string.patient_info_appointment,
                R.drawable.drawable_ic_button_book_appt
            )
        ).apply {
            // No message button when this screen was opened from the chat itself
            when {
                // Both conditions are needed. A missing EXTRA_FROM_CHATS defaults to false, so it
                // counts as not opened from chats.
                chatOptIn && intent.getBooleanExtra(EXTRA_FROM_CHATS, false).not() -> add(
                    createModel(
                        R.string.patient_info_message,
                        R.drawable.drawable_ic_button_message
                    )
                )
            }
            // isPed comes from the same case-insensitive comparison against the pediatrician
            // simpleName.
            if (isPed) {
                add(createModel(
                    R.string.patient_info_family,
                    R.drawable.drawable_ic_button_family
                ))
            }
        }
    }

    /**
     * Unregisters the profile picture view added as an observer in loadProfileImage.
     */
    override fun onDestroy() {
        super.onDestroy()
        lifecycle.removeObserver(findViewById<ProfilePictureView>(R.id.profile_picture_view_patient))
    }

    /**
     * The extra keys are private, so callers have to launch this screen through createIntent.
     */
    companion object {

        private const val EXTRA_PATIENT_NAME = "EXTRA_PATIENT_NAME"
        private const val EXTRA_PATIENT_UID = "EXTRA_PATIENT_UID"
        private const val EXTRA_FROM_CHATS = "EXTRA_FROM_CHATS"
        private const val EXTRA_MOBILE_NUMBER = "EXTRA_MOBILE_NUMBER"
        private const val EDD_LMP_FORMAT = "LLLL dd, yyyy"

        /**
         * fromChats is stored as EXTRA_FROM_CHATS, and when true it hides the message button. The
         * mobile number given here is what openChatActivity forwards to the chat.
         */
        @JvmStatic
        fun createIntent(context: Context, patientName: String, patientUid: String?, fromChats: Boolean, mobileNumber: String): Intent {
            return Intent(context, PatientInformationActivity::class.java).apply {
                putExtra(EXTRA_PATIENT_NAME, patientName)
                putExtra(EXTRA_PATIENT_UID, patientUid)
                putExtra(EXTRA_FROM_CHATS, fromChats)
                putExtra(EXTRA_MOBILE_NUMBER, mobileNumber)
            }
        }

    }

}
