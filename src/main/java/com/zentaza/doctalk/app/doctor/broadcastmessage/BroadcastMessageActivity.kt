/*
 * Runs the screen where a doctor writes a broadcast text, can attach one image or PDF, and picks a
 * patient group to send it to. Every user action becomes a BroadcastMessageUiIntent, the intents
 * are merged into one stream passed through the view model's bind() transformer, and each
 * resulting BroadcastMessageUiState is routed to a method that updates the views. Picked files and
 * chosen groups enter that stream through two PublishSubjects, so callbacks from the file picker
 * and the group sheet join the same flow as the text box. A few fields cache the latest
 * attachment, source and group for analytics and the send request.
 */
package com.zentaza.doctalk.app.doctor.broadcastmessage

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.bumptech.glide.Glide
import com.zentaza.doctalk.app.doctor.R
import com.zentaza.doctalk.app.doctor.addpatient.RetrofitProvider
import com.zentaza.doctalk.app.doctor.analytics.AnalyticsManager
import com.zentaza.doctalk.app.doctor.repos.auth.AuthRepository
import com.zentaza.doctalk.app.doctor.repos.auth.FirebaseAuthService
import com.zentaza.doctalk.app.doctor.repos.doctorSubscribers.DoctorSubscribersFbDao
import com.zentaza.doctalk.app.doctor.repos.doctorSubscribers.DoctorSubscribersRepository
import com.zentaza.doctalk.common.constants.PermissionsConstants
import com.zentaza.doctalk.common.core.UiStateActivity
import com.zentaza.doctalk.common.extensions.ui.UiExtensions
import com.zentaza.doctalk.common.fileupload.FileData
import com.zentaza.doctalk.common.fileupload.FilePickerFragment
import com.zentaza.doctalk.common.fileupload.FileSource
import com.zentaza.doctalk.common.helpers.RoundedCornersTransformation
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.storage.FirebaseStorage
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxTextView

import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.subjects.PublishSubject

import java.io.File

import kotlinx.android.synthetic.main.activity_broadcast_message.*

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

/**
 * Implements EasyPermissions.PermissionCallbacks so that storage-permission results forwarded from
 * onRequestPermissionsResult reach EasyPermissions.
 */
class BroadcastMessageActivity : UiStateActivity(), EasyPermissions.PermissionCallbacks {
    /**
     * Analytics label of where the last picked file came from; set only in the file-select lambda
     * and null until a file is picked.
     */
    private var source: String? = null
    /**
     * Group name chosen in the patient sheet, kept so the success event can report it after the
     * send completes.
     */
    private var group: String? = null

    private lateinit var broadcastMessageViewModel: BroadcastMessageViewModel
    private lateinit var broadcastQuotesAdapter: BroadcastQuotesAdapter
    /**
     * Copy of the attachment from the most recent InputChanged state; it is what SendBroadcast
     * sends and what analytics reports as hasAttachment.
     */
    private var attachedFileData: FileData? = null
    private var filePickerFragment: FilePickerFragment? = null
    private var patientGroupPicker: PatientGroupBottomSheetPicker? = null
    /**
     * Emits SendBroadcast only when a patient group is chosen, not when the send button is
     * clicked.
     */
    private val sendBroadcastPublishSubject: PublishSubject<BroadcastMessageUiIntent.SendBroadcast> =
        PublishSubject.create()
    /**
     * Feeds picked and detached files back into the inputChange combination so each emission pairs
     * with the current text.
     */
    private val fileAttachedPublishSubject: PublishSubject<AttachedFileModel> = PublishSubject.create()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before initRxViewBindings, which calls bind() on the lateinit view model;
        // swapping them throws UninitializedPropertyAccessException.
        initViewModel()
        initRxViewBindings()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses the picker only when it is currently attached to a fragment manager.
        if (filePickerFragment?.fragmentManager != null) {
            filePickerFragment?.dismiss()
        }
        patientGroupPicker?.dismissBottomSheet()
    }

    private fun initViewModel() {
        val doctorSubscribersFirebaseDao =
            DoctorSubscribersFbDao(
                FirebaseDatabase.getInstance().reference
            )
        val doctorSubscribersRepository = DoctorSubscribersRepository(doctorSubscribersFirebaseDao)
        val broadcastFirebaseDao = BroadcastMessageFbDao(FirebaseDatabase.getInstance().reference)
        val broadcastMessageService = RetrofitProvider.provide(this).create(BroadcastMessageService::class.java)
        val broadcastRepository = BroadcastMessageRepository(broadcastFirebaseDao, broadcastMessageService)

        val firebaseStorage = FirebaseStorage.getInstance()
        // Caps Firebase Storage upload retries at MAX_UPLOAD_RETRY_MILLS, i.e. 10000 ms.
        firebaseStorage.maxUploadRetryTimeMillis = MAX_UPLOAD_RETRY_MILLS.toLong()
        val firebaseFileStore = FirebaseFileStore(firebaseStorage.reference)
        val storageRepository = StorageRepository(firebaseFileStore)
        val authService = FirebaseAuthService(FirebaseAuth.getInstance())
        val authRepository = AuthRepository(authService)

        broadcastMessageViewModel =
            BroadcastMessageViewModel(
                doctorSubscribersRepository, broadcastRepository, storageRepository, authRepository
            )
    }

    private fun initRxViewBindings() {
        // Requires a signed-in user: the !! throws if getUid() returns null, before any binding is
        // set up.
        val initialLoadUiIntent = Observable.just(BroadcastMessageUiIntent.InitialLoad(getUid()!!))

        // The first map turns each click into Unit and the second replaces it with the DetachFile
        // object, so every tap yields the same intent.
        val detachFile = RxView.clicks(text_delete_attachment)
            .map { }
            .map { BroadcastMessageUiIntent.DetachFile }

        // combineLatest emits only once both sides have a value; the text side emits the current
        // text on subscription and the file side starts with a null attachment. The first
        // InputChange therefore arrives at once, and later edits or picks pair with the other
        // side's latest value.
        val inputChange =
            Observable.combineLatest(
                RxTextView.textChanges(edit_text_broadcast_message).map { it.toString() },
                // Start without an attachment so text changes are combined before any file is picked
                fileAttachedPublishSubject.map { it }.startWith(AttachedFileModel(null)),
                BiFunction<String, AttachedFileModel, BroadcastMessageUiIntent.InputChange>
                { message, attachedFileModel ->
                    BroadcastMessageUiIntent.InputChange(message, attachedFileModel)
                })

        // The send button does not send; it logs a click and opens the group sheet, whose
        // selection callback emits the real SendBroadcast.
        addCreateSubscription(
            RxView.clicks(button_send_broadcast_message)
                .map { }
                .doOnNext {
                    AnalyticsManager.client.logEvent(AnalyticsManager.EventType.BROADCAST_SEND_CLICKED)
                }
                .subscribe {
                    openPatientGroupBottomSheet()
                }
        )

        // The initial load, input changes, detaches and sends share one stream, so the view model
        // sees them in emission order and answers each with states handled below.
        addCreateSubscription(
            Observable.merge(initialLoadUiIntent, inputChange, detachFile, sendBroadcastPublishSubject)
                .compose(broadcastMessageViewModel.bind())
                .subscribe {
                    // getQuotesSuccessUiState uses the adapter that initialUiState creates, so
                    // this relies on InitialState arriving before GetQuotesSuccess; otherwise the
                    // lateinit adapter throws.
                    when (it) {
                        is BroadcastMessageUiState.InitialState -> initialUiState()
                        is BroadcastMessageUiState.Loading -> loadingUiState(it.message)
                        is BroadcastMessageUiState.Error -> errorUiState(it.message)
                        is BroadcastMessageUiState.GetQuotesSuccess -> getQuotesSuccessUiState(it.quotesList)
                        is BroadcastMessageUiState.SendBroadcastSuccess -> sendBroadcastSuccessUiState()
                        is BroadcastMessageUiState.BroadcastQuotesNotFound -> broadcastQuotesNotFoundUiState()
                        is BroadcastMessageUiState.GetDoctorSubscribersFound -> getDoctorSubscribersFound(it.count)
                        is BroadcastMessageUiState.InputChanged -> inputChangedUiState(it.isSendButtonEnabled, it.attachedFileModel)
                        is BroadcastMessageUiState.FileDetached -> fileDetachedUiState(it.attachedFileModel)
                        is BroadcastMessageUiState.FileUploadSuccess -> fileUploadSuccessUiState()
                        is BroadcastMessageUiState.FileUploadError -> fileUploadErrorUiState(it.message)
                    }
                }
        )
    }

    /**
     * Builds the sheet on the first tap only and reuses it afterwards, so its selection callback
     * is registered once.
     */
    private fun openPatientGroupBottomSheet() {
        if (patientGroupPicker == null) {
            initPatientGroupBottomSheet()
        }
        patientGroupPicker?.showBottomSheet()
    }

    private fun initPatientGroupBottomSheet() {
        patientGroupPicker = PatientGroupBottomSheetPicker(this)
        patientGroupPicker?.apply {
            setHeading(R.string.broadcast_message_select_patients)
            val pickerList = arrayListOf(
                Pair(PatientGroup.AllPatients, "All Patients"),
                Pair(PatientGroup.DocTalkPatients, "Patients on DocTalk"),
                Pair(PatientGroup.NonDocTalkPatients, "Patients not on DocTalk")
            )
            // On selection, records the group, then emits SendBroadcast with the current text, the
            // cached attachedFileData and the chosen PatientGroup, then hides the sheet. Here
            // getUid() is passed unchecked, unlike the initial load.
            initBottomSheetModels(pickerList) { it ->
                group = it.groupName
                AnalyticsManager.client.logEvent(
                    AnalyticsManager.EventType.BROADCAST_PATIENT_GROUP_SELECTED,
                    mapOf(
                        "group" to it.groupName,
                        "hasAttachment" to (attachedFileData != null).toString(),
                        "hasText" to (!edit_text_broadcast_message.text.toString().isBlank()).toString()
                    )
                )
                sendBroadcastPublishSubject.onNext(
                    BroadcastMessageUiIntent.SendBroadcast(
                        getUid(),
                        edit_text_broadcast_message.text.toString(),
                        attachedFileData,
                        it
                    )
                )
                patientGroupPicker?.hideBottomSheet()
            }
        }
    }

    private fun initialUiState() {
        initToolbar()

        // The quote list scrolls horizontally.
        recycler_view_quotes.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        broadcastQuotesAdapter = BroadcastQuotesAdapter {
            AnalyticsManager.client.logEvent(
                AnalyticsManager.EventType.BROADCAST_QUOTE_CLICKED,
                mapOf("text" to it.message)
            )

            // An empty box takes the tapped quote directly; a non-empty one asks first so typed
            // text is not lost. Either setText fires textChanges, which produces a new
            // InputChange.
            if (edit_text_broadcast_message.text.isBlank()) {
                edit_text_broadcast_message.setText(it.message)
            } else {
                AlertDialog.Builder(this)
                    .setTitle(getString(R.string.broadcast_message_replace_text_title))
                    .setMessage(getString(R.string.broadcast_message_replace_text_with_broadcast_quote))
                    .setPositiveButton(getString(R.string.broadcast_message_confirm_replace_text)) { dialog, which ->
                        edit_text_broadcast_message.setText(it.message)
                    }
                    .setNegativeButton(getString(R.string.broadcast_message_cancel)) { dialog, which ->
                    }
                    .create()
                    .show()
            }
        }
        recycler_view_quotes.adapter = broadcastQuotesAdapter

        KeyboardVisibilityEvent.setEventListener(
            this,
            object : KeyboardVisibilityEventListener {
                override fun onVisibilityChanged(isOpen: Boolean) {
                    // Dims the instructions to half opacity while the keyboard is open.
                    layout_broadcast_instructions.alpha = if (isOpen) 0.5F else 1.0F
                }
            })

        // The add and replace controls both open the same picker; a new pick simply replaces the
        // attachment through fileAttachedPublishSubject.
        text_view_add_attachment.setOnClickListener {
            openFilePickerBottomSheetFragment()
        }

        text_replace_attachment.setOnClickListener {
            openFilePickerBottomSheetFragment()
        }
    }

    private fun getDoctorSubscribersFound(count: Long) {
        // The count is formatted into a string resource, for example 42 gives that resource with
        // 42 filled in.
        text_doctor_subscribers_count.text =
            getString(R.string.broadcast_message_patient_subscribers_count, count)
    }

    /**
     * Applies the view model's verdict on whether sending is allowed and mirrors the attachment
     * state. With a file, quotes are hidden, add-attachment is disabled at half opacity and the
     * picker is dismissed; without one, all of this is reversed.
     */
    private fun inputChangedUiState(isSendButtonEnabled: Boolean, attachedFileModel: AttachedFileModel) {
        button_send_broadcast_message.isEnabled = isSendButtonEnabled
        // Updating this cache here keeps SendBroadcast and the analytics in step with what the
        // screen shows.
        attachedFileData = attachedFileModel.fileData
        val fileData = attachedFileModel.fileData
        if (fileData != null) {
            layout_attachment.visibility = View.VISIBLE
            layout_broadcast_quotes.visibility = View.GONE
            showThumbnail(fileData.file, fileData.fileSource)
            text_view_add_attachment.apply {
                isEnabled = false
                alpha = 0.5F
            }
            filePickerFragment?.dismiss()
        } else {
            layout_attachment.visibility = View.GONE
            layout_broadcast_quotes.visibility = View.VISIBLE
            text_view_add_attachment.apply {
                isEnabled = true
                alpha = 1.0F
            }
        }
    }

    /**
     * Pushes the state's attachment model back into the subject, so inputChange re-emits and
     * inputChangedUiState clears the attachment views and the cached file data.
     */
    private fun fileDetachedUiState(attachedFileModel: AttachedFileModel) {
        fileAttachedPublishSubject.onNext(attachedFileModel)
    }

    private fun fileUploadSuccessUiState() {
        // source is null if no file was picked through the picker, in which case an empty string
        // is logged.
        AnalyticsManager.client.logEvent(
            AnalyticsManager.EventType.BROADCAST_FILE_UPLOAD_SUCCESS,
            mapOf("source" to (source ?: ""))
        )
        hideProgressDialog()
    }

    private fun fileUploadErrorUiState(message: String?) {
        AnalyticsManager.client.logEvent(
            AnalyticsManager.EventType.BROADCAST_FILE_UPLOAD_ERROR,
            mapOf("source" to (source ?: ""))
        )
        hideProgressDialog()
        // The snackbar is shown only when a message is present; the progress dialog closes either
        // way.
        message?.let { showSnackBar(it) }
    }

    private fun loadingUiState(message: String?) {
        // Falls back to the generic loading text when the state carries no message.
        showProgressDialog(message ?: getString(R.string.progress_dialog_loading))
    }

    private fun errorUiState(message: String?) {
        AnalyticsManager.client.logEvent(
            AnalyticsManager.EventType.BROADCAST_ERROR,
            mapOf("errorMessage" to message.toString())
        )

        hideProgressDialog()
        message?.let { showSnackBar(it) }
    }

    private fun getQuotesSuccessUiState(quotesList: List<BroadcastQuoteModel>) {
        hideProgressDialog()
        broadcastQuotesAdapter.setData(quotesList)
    }

    private fun sendBroadcastSuccessUiState() {
        // Logs before finish() while the text box and cached fields still hold the sent content.
        AnalyticsManager.client.logEvent(
            AnalyticsManager.EventType.BROADCAST_SUCCESS,
            mapOf(
                "group" to (group ?: ""),
                "hasAttachment" to (attachedFileData != null).toString(),
                "hasText" to (!edit_text_broadcast_message.text.toString().isBlank()).toString()
            )
        )
        hideProgressDialog()
        showToast("Broadcast sent")
        // Closes the screen after a successful send.
        finish()
    }

    private fun broadcastQuotesNotFoundUiState() {
        hideProgressDialog()
        // With no quotes, the whole quotes section is hidden rather than shown empty.
        layout_broadcast_quotes.visibility = View.GONE
    }

    private fun initToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            // Clears the title so only the layout's own content and the up arrow show.
            title = null
        }
    }

    private fun showThumbnail(file: File, fileSource: FileSource) {
        // A PDF is shown as a fixed PDF icon rather than rendered; every other source loads the
        // file itself as the thumbnail. Both use corners rounded by 6 dp converted to pixels.
        when (fileSource) {
            FileSource.PDF -> {
                Glide.with(this)
                    .load(R.drawable.ic_pdf_box)
                    .bitmapTransform(
                        RoundedCornersTransformation(
                            this,
                            UiExtensions.dpToPixels(6, this), 0
                        )
                    )
                    .into(image_attachment)
            }
            else -> {
                Glide.with(this)
                    .load(file)
                    .bitmapTransform(
                        RoundedCornersTransformation(
                            this,
                            UiExtensions.dpToPixels(6, this), 0
                        )
                    )
                    .into(image_attachment)
            }
        }
    }

    /**
     * EasyPermissions calls this annotated, argument-free method again once RC_STORAGE_PERMS is
     * granted, so the picker opens without another tap.
     */
    @AfterPermissionGranted(PermissionsConstants.RC_STORAGE_PERMS)
    private fun openFilePickerBottomSheetFragment() {
        // Created once and reused, so its file-select lambda is set only once.
        if (filePickerFragment == null) {
            filePickerFragment = initBottomSheetFragment()
        }

        if (EasyPermissions.hasPermissions(this, *PermissionsConstants.STORAGE_PERMS)) {
            // Hides the keyboard before showing the sheet.
            dismissKeyboard()
            filePickerFragment?.show(supportFragmentManager, FilePickerFragment::class.java.simpleName)
        } else {
            EasyPermissions.requestPermissions(
                this,
                getString(PermissionsConstants.STORAGE_MESSAGE),
                PermissionsConstants.RC_STORAGE_PERMS,
                *PermissionsConstants.STORAGE_PERMS
            )
        }
    }

    /**
     * The select callback maps the file source to an analytics label, for example GALLERY gives
     * "gallery" and any unlisted source gives "unknown source". It stores that label for the
     * upload events and pushes the file into fileAttachedPublishSubject to join the current text.
     */
    private fun initBottomSheetFragment(): FilePickerFragment {
        val bottomSheetFragment =
            FilePickerFragment.createInstance("com.zentaza.doctalk.app.doctor")
        bottomSheetFragment.setFileSelectLambda {
            val selectedSource = when (it.fileSource) {
                FileSource.CAMERA -> "camera"
                FileSource.GALLERY -> "gallery"
                FileSource.PDF -> "document"
                else -> "unknown source"
            }
            source = selectedSource
            AnalyticsManager.client.logEvent(
                AnalyticsManager.EventType.BROADCAST_FILE_SELECTED,
                mapOf("source" to selectedSource)
            )
            fileAttachedPublishSubject.onNext(AttachedFileModel(it))
        }
        return bottomSheetFragment
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>?) {
    }

    /**
     * Left empty: on denial the picker simply stays closed.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>?) {
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding here is what lets EasyPermissions run the annotated method and the callbacks
        // above.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * Supplies the layout to UiStateActivity.
     */
    override fun getLayoutId() = R.layout.activity_broadcast_message

    companion object {
        /**
         * Milliseconds, i.e. a 10 second cap on upload retries.
         */
        private const val MAX_UPLOAD_RETRY_MILLS = 10000

        @JvmStatic
        fun createIntent(context: Context) = Intent(context, BroadcastMessageActivity::class.java)
    }
}
