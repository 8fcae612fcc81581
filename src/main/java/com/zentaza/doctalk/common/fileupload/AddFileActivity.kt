/*
 * Lets a user pick a file, describe it, date it and upload it, reporting progress and the result
 * on screen. onCreate reads the intent extras, builds AddFileViewModel on a FileRepository backed
 * by Firebase Storage and Realtime Database, sets up the views, and only then binds the buttons,
 * because the bindings need the view model. Cancel and submit clicks are merged into one stream of
 * AddFileUiIntent, passed through addFileViewModel.bind(), and each resulting AddFileUiState
 * updates the screen. The file picker callback fills fileData, which a later submit reads.
 * onResume and onPause time the visit, and a submit click starts timing for a cancel.
 */
package com.zentaza.doctalk.common.fileupload

import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker

import com.zentaza.doctalk.common.R
import com.zentaza.doctalk.common.analytics.AnalyticsManager
import com.zentaza.doctalk.common.constants.PermissionsConstants
import com.zentaza.doctalk.common.core.UiStateActivity
import com.zentaza.doctalk.common.extensions.toEpochMilli
import com.zentaza.doctalk.common.extensions.ui.dpToPixels
import com.zentaza.doctalk.common.repos.fileupload.FileRepository
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.storage.FirebaseStorage
import com.jakewharton.rxbinding2.view.clicks

import io.reactivex.Observable

import java.io.File
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

import kotlinx.android.synthetic.main.activity_add_file.*

import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.DateTimeFormatter

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

/**
 * Acts as the date picker's listener and as the EasyPermissions callback target. Both permission
 * callbacks are empty, so a grant takes effect only by re-running openFilePicker through its
 * annotation.
 */
class AddFileActivity : UiStateActivity(), DatePickerDialog.OnDateSetListener,
        EasyPermissions.PermissionCallbacks {

    private lateinit var fileCategory: FileCategory
    private lateinit var fileUploadedBy: String
    private lateinit var appId: String
    private lateinit var addFileViewModel: AddFileViewModel
    /**
     * Null until the picker returns a file. A submit sends it as it stands, and the view model's
     * FileNotSelected state is the only place an empty selection surfaces.
     */
    private var fileData: FileData? = null
    private var filePickerFragment: FilePickerFragment? = null
    /**
     * Restored from the saved state in onCreate and written back in onSaveInstanceState, so it
     * survives re-creation of the activity.
     */
    private var currentPhotoPath: String? = null

    /**
     * Reset on every onResume, so each onPause logs the length of one visible stretch rather than
     * the total since creation.
     */
    private var screenEnteredAt: LocalDateTime? = null
    /**
     * Overwritten by every submit click. If cancel is clicked before any submit, it is still null
     * and no cancel duration is logged.
     */
    private var uploadStartedAt: LocalDateTime? = null



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        currentPhotoPath = savedInstanceState?.getString(BUNDLE_CURRENT_PHOTO_PATH)
        // createIntent puts the category, uploader and app id extras, so the casts and reads here
        // depend on the activity being started through it.
        fileCategory = intent.getSerializableExtra(EXTRA_FILE_CATEGORY) as FileCategory
        fileUploadedBy = intent.getStringExtra(EXTRA_FILE_UPLOADED_BY)
        appId = intent.getStringExtra(EXTRA_APP_ID)


        // Must run before initializeRxViewBindings, which composes its click streams through
        // addFileViewModel.bind().
        initFileViewModel()
        initView()
        initializeRxViewBindings()
    }

    override fun onPause() {
        super.onPause()
        screenEnteredAt?.let {
            AnalyticsManager.client.logDurationEvent(
                    AnalyticsManager.EventType.FILE_UPLOAD_TIME_SPENT,
                    it,
                    LocalDateTime.now()
            )
        }
    }

    override fun onResume() {
        super.onResume()
        screenEnteredAt = LocalDateTime.now()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Logs a dismissal and finishes, then still hands the item to the superclass.
            android.R.id.home -> {
                AnalyticsManager.client.logEvent(AnalyticsManager.EventType.FILE_UPLOAD_DISMISS_BUTTON_CLICKED)
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        AnalyticsManager.client.logEvent(AnalyticsManager.EventType.FILE_UPLOAD_DISMISS_BUTTON_CLICKED)
        super.onBackPressed()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Lets EasyPermissions dispatch the result to the callbacks below and to any
        // @AfterPermissionGranted method with the matching request code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>?) {

    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>?) {

    }

    override fun getLayoutId(): Int = R.layout.activity_add_file

    private fun initView() {
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.title = "${fileCategory.simpleName} - ${getString(R.string.activity_add_file_title)}"
        }

        initImageThumbnail()
        initAddButton()
        initInfoEditText()
        initDateEditText()
        // The screen starts with the progress overlay hidden and every field enabled.
        hideFileUploadProgressView()
    }

    private fun initInfoEditText() {
        when (fileCategory) {
            FileCategory.PRESCRIPTION ->
                text_layout_info.hint = getString(R.string.add_file_edit_text_add_info_prescription_hint)
            FileCategory.REPORT ->
                text_layout_info.hint = getString(R.string.add_file_edit_text_add_info_name_hint)
        }
    }

    private fun showThumbnail(fileData: FileData) {
        when(fileData.fileSource) {
            FileSource.PDF -> {
                image_file_thumbnail.visibility = View.GONE
                image_pdf_thumbnail.visibility = View.VISIBLE
            }
            else -> {
                // PDFs show a fixed icon. Camera and gallery images are decoded at a reduced size,
                // aiming at a 68dp square thumbnail, so a full-resolution photo is never held in
                // memory.
                val bitmap = decodeSampledBitmapFromFile(fileData.file, 68.dpToPixels(this),
                        68.dpToPixels(this))

                image_file_thumbnail.visibility = View.VISIBLE
                image_pdf_thumbnail.visibility = View.GONE
                image_file_thumbnail.setImageBitmap(bitmap)
            }
        }
    }

    /**
     * Decodes in two passes over the same Options. The first pass reads only the image size, which
     * sets the sample size. The second pass returns the shrunken bitmap.
     */
    private fun decodeSampledBitmapFromFile(file: File, reqWidthPixels: Int, reqHeightPixels: Int): Bitmap {

        // First decode with inJustDecodeBounds=true to check dimensions
        return BitmapFactory.Options().run {
            inJustDecodeBounds = true
            BitmapFactory.decodeFile(file.absolutePath, this)

            // Calculate inSampleSize
            inSampleSize = calculateInSampleSize(this, reqWidthPixels, reqHeightPixels)

            // Decode bitmap with inSampleSize set
            inJustDecodeBounds = false

            BitmapFactory.decodeFile(file.absolutePath, this)
        }
    }

    /**
     * Halves both sides until one more halving would drop either side below the target. Example: a
     * 4000x3000 photo with a 204px target (68dp at 3x density) gives half sides of 2000 and 1500.
     * Dividing them by 1, 2 and 4 still passes, so the size doubles to 8, where 1500/8 = 187 < 204
     * stops the loop. The decoded thumbnail is 500x375.
     */
    private fun calculateInSampleSize(options: BitmapFactory.Options, reqWidthPixels: Int, reqHeightPixels: Int): Int {
        // Raw height and width of image
        val (height: Int, width: Int) = options.run { outHeight to outWidth }
        var inSampleSize = 1

        // An image already within the target on both sides keeps a sample size of 1 and is decoded
        // at full size.
        if (height > reqHeightPixels || width > reqWidthPixels) {

            val halfHeight: Int = height / 2
            val halfWidth: Int = width / 2

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while (halfHeight / inSampleSize >= reqHeightPixels && halfWidth / inSampleSize >= reqWidthPixels) {
                inSampleSize *= 2
            }
        }

        return inSampleSize
    }

    private fun hideFileUploadProgressView() {
        progress_view_upload_file.visibility = View.GONE
        // Re-enables every view under the layout that showFileUploadProgressView disabled.
        setViewAndChildrenEnabled(relative_layout_add_file, true)
    }

    private fun showFileUploadProgressView() {
        progress_view_upload_file.visibility = View.VISIBLE
        // Disables the whole form during an upload, so its fields and buttons cannot change until
        // a state hides the overlay again.
        setViewAndChildrenEnabled(relative_layout_add_file, false)
    }

    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        // DatePicker months run from 0, while LocalDate months run from 1, hence the + 1.
        val selectedDate = LocalDate.of(year, month + 1, dayOfMonth)
        val maxDate = LocalDate.now()

        // The dialog already caps its maximum date, but a date after today is still rejected here
        // with a toast, leaving the field unchanged.
        if (selectedDate.isAfter(maxDate)) {
            showToast(getString(R.string.date_picker_invalid_date_selected))
        } else {
            // Gives the full month name, a two-digit day and a four-digit year. This text is
            // exactly what the submit intent carries as the date.
            val formatter = DateTimeFormatter.ofPattern("MMMM dd, yyyy")
            edit_text_date.setText(selectedDate.format(formatter))
        }
    }

    /**
     * Walks the view tree depth first, setting the flag on the view itself and then on every
     * descendant.
     */
    private fun setViewAndChildrenEnabled(view: View, enabled: Boolean) {
        view.isEnabled = enabled
        if (view is ViewGroup) {
            (0 until view.childCount).map { view.getChildAt(it) }
                    .forEach { setViewAndChildrenEnabled(it, enabled) }
        }
    }

    private fun initFileViewModel() {
        val patientUid = intent.extras.getString(EXTRA_PATIENT_UID)
        val dbRef = FirebaseDatabase.getInstance().reference
        val storage = FirebaseStorage.getInstance()

        storage.apply {
            // getInstance returns the shared default storage instance, so this retry limit of
            // MAX_UPLOAD_RETRY_MILLS milliseconds also applies to its other users in the process.
            maxUploadRetryTimeMillis = MAX_UPLOAD_RETRY_MILLS.toLong()
        }

        val storageRef = storage.reference

        val fileRepository = FileRepository(storageRef, dbRef, patientUid)

        addFileViewModel = AddFileViewModel(fileRepository)
    }

    private fun initializeRxViewBindings() {
        val fileOrigin = intent.extras.getSerializable(EXTRA_FILE_ORIGIN) as FileOrigin
        // Only the second createIntent overload sets this extra, so doctorUid may be null.
        val doctorUid = intent.extras.getString(EXTRA_DOCTOR_UID)
        val fileUploadCancelEvents = button_cancel.clicks()
                .doOnNext {
                    // Measures from the most recent submit click to this cancel.
                    uploadStartedAt?.let {
                        AnalyticsManager.client.logDurationEvent(
                                AnalyticsManager.EventType.FILE_UPLOAD_CANCEL_CLICKED,
                                it,
                                LocalDateTime.now()
                        )
                    }
                }
                .map { AddFileUiIntent.CancelButton }
        val submitButtonEvents = button_add_file.clicks()
                .doOnNext {
                    uploadStartedAt = LocalDateTime.now()
                    AnalyticsManager.client.logEvent(AnalyticsManager.EventType.FILE_UPLOAD_BUTTON_CLICKED)
                }
                .map {
                    // Takes the field texts and the current fileData when the click happens, so
                    // later edits do not change an upload already requested.
                    AddFileUiIntent.SubmitButton(
                            edit_text_add_info.text.toString(),
                            edit_text_description.text.toString(),
                            edit_text_date.text.toString(),
                            fileOrigin,
                            fileData,
                            fileCategory,
                            fileUploadedBy,
                            doctorUid
                    )
                }

        // Both buttons feed a single stream, so the view model sees submits and cancels in the
        // order they were clicked.
        val addFileUiIntents =
                Observable.merge(fileUploadCancelEvents, submitButtonEvents)

        // The view model turns the intents into UI states. The subscription is handed to
        // addCreateSubscription below.
        val uiStatesSubscription = addFileUiIntents.compose(addFileViewModel.bind())
                .subscribe { uiState ->
                    when (uiState) {
                        is AddFileUiState.InitialState ->
                            showContent()
                        is AddFileUiState.Error -> {
                            hideFileUploadProgressView()
                            // The error message is nullable, and a toast appears only when there
                            // is one.
                            uiState.message?.let {
                                showToast(it)
                            }
                        }
                        is AddFileUiState.InvalidInfo -> {
                            edit_text_add_info.error = uiState.message
                        }
                        is AddFileUiState.InvalidDate -> {
                            edit_text_date.error = uiState.message
                        }
                        is AddFileUiState.FileNotSelected -> {
                            dismissKeyboard()
                            showToast(uiState.message)
                        }
                        is AddFileUiState.FileUploadInProgress -> {
                            showFileUploadProgressView()
                            // Fixed symbols so the formatted value always parses back as a float
                            val decimalFormat = DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US))
                            // With "#.#" a progress of 42.37 formats to "42.4" and parses to
                            // 42.4f, while 50.0 formats to "50". The displayed progress keeps at
                            // most one decimal.
                            donut_progress_view_upload_file.progress =
                                    decimalFormat.format(uiState.progress).toFloat()
                        }
                        is AddFileUiState.FileUploadCancelled -> {
                            hideFileUploadProgressView()
                            showToast(uiState.message)
                        }
                        is AddFileUiState.FileUploadCancelledError -> {
                            hideFileUploadProgressView()
                            showToast(uiState.message)
                        }
                        is AddFileUiState.FileUploadSuccess -> {
                            // Logs the origin and the lowercased category, then closes the screen
                            // once the toast has been shown.
                            AnalyticsManager.client.logEvent(
                                    AnalyticsManager.EventType.FILE_UPLOAD_SUCCESSFUL,
                                    mapOf(
                                            "origin" to fileOrigin.simpleName,
                                            "type" to fileCategory.simpleName.toLowerCase()
                                    )
                            )
                            hideFileUploadProgressView()
                            showToast(uiState.message)
                            finish()
                        }
                    }

                }
        this.addCreateSubscription(uiStatesSubscription)
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)

        // Stored only when a path exists, so onCreate reads null otherwise.
        currentPhotoPath?.let {
            outState?.putCharSequence(BUNDLE_CURRENT_PHOTO_PATH, it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Dismisses the picker only while it is attached to a fragment manager.
        filePickerFragment?.let {
            if (it.fragmentManager != null)
                it.dismiss()
        }
    }

    private fun initAddButton() {
        button_add_file.text = "${getString(R.string.add_file_button_add)} ${fileCategory.simpleName}"
    }

    private fun initImageThumbnail() {
        image_file_thumbnail.setOnClickListener {
            openFilePicker()
        }

        // Shows the existing picker again without checking storage permission. While no picker has
        // been created, the safe call does nothing.
        image_pdf_thumbnail.setOnClickListener {
            dismissKeyboard()
            filePickerFragment?.show(supportFragmentManager, FilePickerFragment::class.java.simpleName)
        }
    }

    /**
     * EasyPermissions calls this method again when RC_STORAGE_PERMS is granted, which reopens the
     * picker without a second tap.
     */
    @AfterPermissionGranted(PermissionsConstants.RC_STORAGE_PERMS)
    private fun openFilePicker() {
        // Created once and reused, so the selection callback is registered a single time.
        if (filePickerFragment == null) {
            filePickerFragment =  initFilePicker()
        }

        // With permission the picker opens at once. Without it, the request goes out and the
        // annotation handles a grant.
        if (EasyPermissions.hasPermissions(this, *PermissionsConstants.STORAGE_PERMS)) {
            dismissKeyboard()
            filePickerFragment?.show(supportFragmentManager, FilePickerFragment::class.java.simpleName)
        } else {
            EasyPermissions.requestPermissions(this, getString(PermissionsConstants.STORAGE_MESSAGE),
                    PermissionsConstants.RC_STORAGE_PERMS, *PermissionsConstants.STORAGE_PERMS)
        }
    }

    private fun initFilePicker(): FilePickerFragment {
        val filePickerFragment = FilePickerFragment.createInstance(appId)
        // Runs when the picker reports a selection. It closes the picker, keeps the file for the
        // next submit, shows its thumbnail and logs the selection. The source mapping covers every
        // FileSource case, as a when used as a value must.
        filePickerFragment.setFileSelectLambda {fileData ->
            filePickerFragment.dismiss()
            this.fileData = fileData
            showThumbnail(fileData)
            AnalyticsManager.client.logEvent(
                    AnalyticsManager.EventType.FILE_UPLOAD_FILE_SELECTED,
                    mapOf(
                            "origin" to (intent.extras.getSerializable(EXTRA_FILE_ORIGIN) as FileOrigin).simpleName,
                            "type" to fileCategory.simpleName.toLowerCase(),
                            "source" to when (fileData.fileSource) {
                                FileSource.PDF -> "pdf"
                                FileSource.CAMERA -> "camera"
                                FileSource.GALLERY -> "gallery"
                            }
                    )
            )
        }
        return filePickerFragment
    }

    private fun initDateEditText() {
        when (fileCategory) {
            FileCategory.PRESCRIPTION ->
                text_layout_date.hint = getString(R.string.add_file_edit_text_prescription_date_hint)
            FileCategory.REPORT ->
                text_layout_date.hint = getString(R.string.add_file_edit_text_report_date_hint)
        }

        // Subtracts 1 because the dialog takes months from 0, the reverse of the + 1 in onDateSet.
        val (year, month, day) = LocalDate.now().run { Triple(year, monthValue - 1, dayOfMonth) }
        val datePickerDialog = DatePickerDialog(this, this, year, month, day)

        // Caps the picker at the present moment, so future days cannot be chosen in the dialog.
        datePickerDialog.datePicker.maxDate = LocalDateTime.now().toEpochMilli()

        edit_text_date.setOnClickListener {
            dismissKeyboard()
            datePickerDialog.show()
        }
    }

    companion object {
        const val EXTRA_FILE_CATEGORY = "EXTRA_FILE_CATEGORY"
        const val EXTRA_FILE_ORIGIN = "EXTRA_FILE_ORIGIN"
        const val EXTRA_FILE_UPLOADED_BY = "EXTRA_FILE_UPLOADED_BY"
        const val EXTRA_DOCTOR_UID = "EXTRA_DOCTOR_UID"
        const val EXTRA_PATIENT_UID = "EXTRA_PATIENT_UID"
        /**
         * Private, so only createIntent can set the app id that onCreate reads.
         */
        private const val EXTRA_APP_ID = "EXTRA_APP_ID"
        const val BUNDLE_CURRENT_PHOTO_PATH = "BUNDLE_CURRENT_PHOTO_PATH"
        /**
         * In milliseconds, and assigned as the Firebase Storage upload retry limit.
         */
        const val MAX_UPLOAD_RETRY_MILLS = 10000

        @JvmStatic
        fun createIntent(context: Context, fileCategory: FileCategory, origin: FileOrigin,
                         uploadedBy: String, patientUid: String, appId: String): Intent =
                Intent(context, AddFileActivity::class.java).apply {
                    putExtra(EXTRA_FILE_CATEGORY, fileCategory)
                    putExtra(EXTRA_FILE_ORIGIN, origin)
                    putExtra(EXTRA_FILE_UPLOADED_BY, uploadedBy)
                    putExtra(EXTRA_PATIENT_UID, patientUid)
                    putExtra(EXTRA_APP_ID, appId)
                }

        /**
         * Passes packageName on as the app id and adds the optional doctor uid that
         * initializeRxViewBindings reads.
         */
        @JvmStatic
        fun createIntent(context: Context, fileCategory: FileCategory, origin: FileOrigin,
                         uploadedBy: String, patientUid: String, doctorUid: String?,
                         packageName: String): Intent =
                createIntent(context, fileCategory, origin, uploadedBy, patientUid, packageName).apply {
                    putExtra(EXTRA_DOCTOR_UID, doctorUid)
                }
    }
}
