/*
 * Drives a profile screen for the signed-in user. It mirrors the live profile record into text
 * views and offers two prebuilt dialogs that each write single fields to the realtime database. It
 * also shares the subscription code and replaces the profile picture. Picture replacement is a
 * chain of activity results: a picker bottom sheet (shown after storage permission on API 23+)
 * starts the camera or gallery, both results pass a size check and go to a crop screen, and the
 * crop result is pushed into ProfileModel.INSTANCE.editProfileImageSubject. currentPhotoPath is
 * the state these steps share, and it survives recreation through the instance bundle. Each Rx
 * subscription created here is handed to addCreateSubscription, and signOut calls
 * unsubscribeSubscriptions and unsubscribeDisposables before returning to the entry screen.
 */
package com.zentaza.doctalk.app.doctor.profile

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.support.v7.app.ActionBar
import android.support.v7.app.AlertDialog
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.signature.StringSignature
import com.zentaza.doctalk.app.doctor.DoctorApplication
import com.zentaza.doctalk.app.doctor.R
import com.zentaza.doctalk.app.doctor.analytics.AnalyticsManager
import com.zentaza.doctalk.app.doctor.onboarding.EntryActivity
import com.zentaza.doctalk.common.analytics.ErrorLogger
import com.zentaza.doctalk.common.bottomsheetpicker.BottomSheetModel
import com.zentaza.doctalk.common.bottomsheetpicker.BottomSheetPicker
import com.zentaza.doctalk.common.constants.PermissionsConstants
import com.zentaza.doctalk.common.core.BaseActivity
import com.zentaza.doctalk.common.extensions.UriExtensions
import com.zentaza.doctalk.common.extensions.models.isSizeWithinLimit
import com.zentaza.doctalk.common.firebase.FirebaseBranch
import com.zentaza.doctalk.common.firebase.FirebaseImageLoader
import com.zentaza.doctalk.common.firebase.StorageLocation
import com.zentaza.doctalk.common.helpers.ConnectionDetector
import com.zentaza.doctalk.common.imageviewer.CropImageActivity
import com.zentaza.doctalk.common.imageviewer.ProfileImageActivity
import com.zentaza.doctalk.common.models.ProfileImageUploadPayload
import com.zentaza.doctalk.common.profileimage.ServiceProvider
import com.zentaza.doctalk.common.rx.DatabaseAPI
import com.zentaza.doctalk.common.repos.doctorprofiles.ProfileModel
import com.zentaza.doctalk.common.repos.doctorprofiles.ShareSubscriptionCodeResult
import com.zentaza.doctalk.common.uielements.GlideCircleTransformation
import com.zentaza.doctalk.common.uielements.SelectedAutoCompleteTextView
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference

import java.io.File
import java.io.IOException
import java.util.Collections

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

import rx.Observable

class SalesProfileActivity : BaseActivity(), EasyPermissions.PermissionCallbacks {

    /**
     * fullName, code and speciality hold the latest values from the profile stream. code is read
     * again when the share dialog formats its message, so it stays null until the first profile
     * emission arrives.
     */
    private var fullName: String? = null
    private var code: String? = null
    private var speciality: String? = null
    /**
     * Both dialogs are inflated once in onCreate and reused, so their input fields keep whatever
     * the user typed the last time they were shown.
     */
    private lateinit var alertDialogName: AlertDialog
    private lateinit var alertDialogSpeciality: AlertDialog
    /**
     * Built on the first picker request and then kept, so later taps reuse the same sheet and its
     * click handler.
     */
    private var bottomSheetPicker: BottomSheetPicker? = null

    /**
     * Path of the image moving through the camera or crop step. After createImageFile it carries a
     * "file:" prefix; after a crop result it is a plain absolute path. As a lateinit, it must be
     * set by createImageFile or restored from the bundle before the camera result reads it.
     */
    private lateinit var currentPhotoPath: String

    companion object {
        /**
         * The three request codes route results in onActivityResult; gallery and camera both lead
         * to a crop request, and the crop result leads to upload.
         */
        private const val REQUEST_CODE_GALLERY: Int = 100
        private const val REQUEST_CODE_CROP_IMAGE: Int = 101
        private const val REQUEST_CODE_CAMERA: Int = 102
        private const val BUNDLE_CURRENT_PHOTO_PATH = "BUNDLE_CURRENT_PHOTO_PATH"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sales_profile)
        // The screen may be recreated while the camera is open; the camera result reads this path.
        savedInstanceState?.getString(BUNDLE_CURRENT_PHOTO_PATH)?.let { currentPhotoPath = it }
        val actionBar: ActionBar? = supportActionBar
        actionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.title = "Profile"
        }
        alertDialogName = createEditNameDialog()
        alertDialogSpeciality = createChangeSpecialityDialog()
        // Each profile emission rewrites every field from the map. A missing key yields null, and
        // setting a TextView's text to null shows it as empty.
        val salesAgentProfileSubscription = ProfileModel.INSTANCE.listenToProfile(getUid())
                .subscribe { doctorProfile ->
                    fullName = doctorProfile["fullName"]
                    code = doctorProfile["subscriptionCode"]
                    speciality = doctorProfile["speciality"]
                    findViewById<TextView>(R.id.text_name_value).text = fullName
                    findViewById<TextView>(R.id.text_speciality_value).text = speciality
                    findViewById<TextView>(R.id.text_fee_value).text = doctorProfile["fee"]
                    findViewById<TextView>(R.id.text_mobile_value).text = doctorProfile["mobileNumber"]
                    findViewById<TextView>(R.id.text_email_value).text = doctorProfile["emailAddress"]
                    findViewById<TextView>(R.id.text_city_value).text = doctorProfile["city"]
                    findViewById<TextView>(R.id.text_subscription_code_value).text = code
                }
        // Registering the subscription lets the base class release it together with the others, as
        // signOut does.
        addCreateSubscription(salesAgentProfileSubscription)

        //Pass the subscription code for share dialog to show
        findViewById<TextView>(R.id.text_subscription_code_value).setOnClickListener { createSubCodeShareDialog() }
        findViewById<TextView>(R.id.text_subscription_code_label).setOnClickListener { createSubCodeShareDialog() }
        //View actions click listeners
        findViewById<ImageButton>(R.id.button_edit_profile_pic).setOnClickListener { editProfileImage(it) }
        findViewById<TextView>(R.id.text_name_value).setOnClickListener { alertDialogName.show() }
        findViewById<TextView>(R.id.text_speciality_value).setOnClickListener { alertDialogSpeciality.show() }
        // Wires the upload, share-message and image-timestamp streams after the views and dialogs
        // are ready.
        bindViewModel()
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        // The path is written only once it exists, because reading an unset lateinit throws; a
        // screen with no capture in progress saves nothing.
        if (::currentPhotoPath.isInitialized) outState?.putString(BUNDLE_CURRENT_PHOTO_PATH, currentPhotoPath)
    }

    /**
     * The speciality is saved only when the text was picked from the suggestion list
     * (isSelectionFromPopUp). Text typed but not picked closes the dialog without writing
     * anything.
     */
    private fun createChangeSpecialityDialog(): AlertDialog {
        val dialogLayout = layoutInflater.inflate(R.layout.change_doctor_speciality_dialog, null)
        val editTextSpeciality = dialogLayout.findViewById<SelectedAutoCompleteTextView>(R.id.auto_complete_text_doctor_speciality)
        val arrayAdapter = ArrayAdapter(
                this,
                android.R.layout.simple_dropdown_item_1line,
                resources.getStringArray(R.array.register_speciality_specialityarray))

        editTextSpeciality.setAdapter<ArrayAdapter<String>>(arrayAdapter)

        return AlertDialog.Builder(this)
                .setView(dialogLayout)
                .setTitle(getString(R.string.sales_profile_change_speciality_title))
                .setPositiveButton(getString(R.string.sales_profile_edit_name_positive_button_text))
                { _, _ ->
                    if (editTextSpeciality.isSelectionFromPopUp) {
                        showProgressDialog("Saving Speciality..")
                        val specialityDbRef = DoctorApplication.getFirebaseRootReference()
                                .child(FirebaseBranch.DOCTOR_PROFILES.simpleName)
                                .child(getUid())
                                .child("speciality")
                        // Writes the picked string to the speciality child under this user's node
                        // in the profile branch; the progress dialog is hidden in the emission
                        // callback.
                        val saveSpeciality = DatabaseAPI.setValueRemote(specialityDbRef, editTextSpeciality.text.toString())
                                .subscribe({ hideProgressDialog() })
                        addCreateSubscription(saveSpeciality)
                    }
                }
                .setNegativeButton(getString(R.string.sales_profile_edit_name_negative_button_text), null)
                .create()

    }

    /**
     * Both names must be non-empty, otherwise the positive button just closes the dialog. For
     * example, first "Ana" with an empty last name writes nothing at all.
     */
    private fun createEditNameDialog(): AlertDialog {

        val dialogLayout = layoutInflater.inflate(R.layout.edit_doctor_name_dialog, null)

        val firstNameEditText = dialogLayout.findViewById<EditText>(R.id.edit_text_first_name)
        val lastNameEditText = dialogLayout.findViewById<EditText>(R.id.edit_text_last_name)

        return AlertDialog.Builder(this)
                .setView(dialogLayout)
                .setTitle(getString(R.string.sales_profile_edit_name_title))
                .setPositiveButton(getString(R.string.sales_profile_edit_name_positive_button_text))
                { _, _ ->
                    if (firstNameEditText.text.isNotEmpty()) {
                        if (lastNameEditText.text.isNotEmpty()) {
                            showProgressDialog("Saving Name..")
                            val firstNameDbRef = DoctorApplication.getFirebaseRootReference()
                                    .child(FirebaseBranch.DOCTOR_PROFILES.simpleName)
                                    .child(getUid())
                                    .child("firstName")
                            val lastNameDbRef = DoctorApplication.getFirebaseRootReference()
                                    .child(FirebaseBranch.DOCTOR_PROFILES.simpleName)
                                    .child(getUid())
                                    .child("lastName")

                            val saveDoctorFirstName = DatabaseAPI.setValueRemote(firstNameDbRef, firstNameEditText.text.toString())
                            val saveDoctorLastName = DatabaseAPI.setValueRemote(lastNameDbRef, lastNameEditText.text.toString())


                            // zip runs its function only after each write has emitted once, so the
                            // progress dialog hides only after both the first-name and last-name
                            // writes have reported.
                            val saveName = Observable.zip(saveDoctorFirstName, saveDoctorLastName, { _, _ ->
                                hideProgressDialog()
                            })
                                    .subscribe()

                            addCreateSubscription(saveName)
                        }
                    }
                }
                .setNegativeButton(getString(R.string.sales_profile_edit_name_negative_button_text), null)
                .create()
    }

    /**
     * The storage path is fixed per user (.../uid/original), so the Glide signature of uid plus
     * timestamp keys the cache per upload. For example, uid "u1" with 1500 gives "u11500", and a
     * new timestamp forces a fresh fetch instead of the cached bitmap. Callers pass a non-null
     * value; bindViewModel calls this only after its null check.
     */
    internal fun loadProfileImage(lastUpdatedOn: Long?) {


        val uid = getUid()
        val profileImageStorageReference = FirebaseStorage.getInstance().reference
                .child(StorageLocation.PROFILE_PICTURES.simpleName)
                .child(uid)
                .child("original")

        Glide.with(this)
                .using<StorageReference>(FirebaseImageLoader())
                .load(profileImageStorageReference)
                .crossFade()
                .signature(StringSignature(uid + lastUpdatedOn!!))
                .placeholder(R.drawable.drawable_ic_doctor_profile_image_placeholder)
                .error(R.drawable.drawable_ic_doctor_profile_image_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .bitmapTransform(GlideCircleTransformation(applicationContext))
                .into(object : SimpleTarget<GlideDrawable>() {
                    // A SimpleTarget does not set any view itself, so this callback hides the
                    // image spinner and puts the circle-cropped drawable into image_profile.
                    override fun onResourceReady(resource: GlideDrawable, glideAnimation: GlideAnimation<in GlideDrawable>) {
                        findViewById<ProgressBar>(R.id.progress_bar_image).visibility = View.INVISIBLE
                        findViewById<ImageView>(R.id.image_profile).setImageDrawable(resource)
                    }
                })
    }

    /**
     * Binds image upload, subscription code sharing and profile image loading to the profile model
     */
    private fun bindViewModel() {
        //Register to image upload
        val imageUploadSubscription = ProfileModel.INSTANCE.uploadImage()
                .subscribe()
        // The subscription has no callbacks. It is kept so that the model's upload stream stays
        // active while this screen lives and is released with the others.
        addCreateSubscription(imageUploadSubscription)

        // A Success result opens a chooser with the share message; any other result is cast to
        // Failure and its message is toasted.
        val shareMessageSubscription = ProfileModel.INSTANCE.getDoctorShareCodeMessage(getUid())
                .subscribe { result ->
                    if (result is ShareSubscriptionCodeResult.Success) {
                        //Intent to share the subscription code with patients
                        val sharingIntent = Intent(android.content.Intent.ACTION_SEND)
                        sharingIntent.type = "text/plain"
                        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, result.message)
                        val shareIntent = Intent.createChooser(sharingIntent, "Share your Subscription Code using")

                        // resolveActivity is checked on the plain text/plain send intent rather
                        // than the chooser, so the toast appears only when no installed app
                        // accepts shared text.
                        if (sharingIntent.resolveActivity(packageManager) != null)
                        //start the activity
                            startActivity(shareIntent)
                        else {
                            showToast("No Apps to share subscription code")
                        }
                    } else {
                        val message = (result as ShareSubscriptionCodeResult.Failure).message
                        showToast(message)
                    }
                }
        addCreateSubscription(shareMessageSubscription)

        // A null timestamp means no picture exists and the spinner is hidden. A non-zero value
        // loads the image and sets a tap handler for the full-size viewer. Zero skips both steps.
        // In each case the handler ends by hiding the spinner.
        val loadImageSubscription = ProfileModel.INSTANCE.listenToProfileImageLastUpdatedOn(getUid())
                .subscribe { lastUpdatedOn ->
                    if (lastUpdatedOn == null) {
                        val progressBarImage = findViewById<ProgressBar>(R.id.progress_bar_image)
                        progressBarImage.visibility = View.INVISIBLE
                        addCreateSubscription(ProfileModel.INSTANCE.listenToProfileImageLastUpdatedOn(getUid())
                                .subscribe())
                    }

                    // Only load when an image timestamp is present
                    if (lastUpdatedOn != null && lastUpdatedOn != 0L) {
                        //lastupdatedOn  can be used to update the current updated timestamp.
                        loadProfileImage(lastUpdatedOn)
                        // The click listener is replaced on each emission, so the viewer always
                        // opens with the most recent timestamp rather than the first one seen.
                        val imageProfile = findViewById<ImageView>(R.id.image_profile)
                        imageProfile.setOnClickListener {
                            val intent: Intent = ProfileImageActivity.createIntent(this, getUid(), lastUpdatedOn)
                            startActivity(intent)
                        }
                        addCreateSubscription(ProfileModel.INSTANCE.listenToProfileImageLastUpdatedOn(getUid()).subscribe())
                    }
                    val progressBarImage = findViewById<ProgressBar>(R.id.progress_bar_image)
                    progressBarImage.visibility = View.INVISIBLE
                }
        addCreateSubscription(loadImageSubscription)
    }

    /**
     * Without a network the picker is not shown, and a toast says so; with one, the flow continues
     * to the permission check and picker.
     */
    fun editProfileImage(view: View) {
        val isConnectedToInternet = connectionDetector.isNetworkAvailable(this)
        if (isConnectedToInternet) {
            showProfilePicker()

        } else {
            //Display No Connection Available Message
            val message = "You are not connected to the internet. Please re-connect"
            showToast(message)
        }


    }

    /**
     * When permission is missing, the method requests it and returns; EasyPermissions calls this
     * method again once RC_STORAGE_PERMS is granted. Below API 23, permissions are granted at
     * install, so the check is skipped.
     */
    @AfterPermissionGranted(PermissionsConstants.RC_STORAGE_PERMS)
    internal fun showProfilePicker() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!EasyPermissions.hasPermissions(this, *PermissionsConstants.STORAGE_PERMS)) {
                EasyPermissions.requestPermissions(
                        this,
                        getString(PermissionsConstants.STORAGE_MESSAGE),
                        PermissionsConstants.RC_STORAGE_PERMS,
                        *PermissionsConstants.STORAGE_PERMS)
                return
            }
        }

        if (bottomSheetPicker == null) {
            bottomSheetPicker = initBottomSheet()
        }

        bottomSheetPicker?.showBottomSheet()
    }

    /**
     * Dispatches on buttonTextRes, so the string resources matched here must be the same ones used
     * in createBottomSheetModels. A model that matches neither does nothing and leaves the sheet
     * open.
     */
    private fun initBottomSheet(): BottomSheetPicker {
        val bottomSheetPicker = BottomSheetPicker(this)
        bottomSheetPicker.setHeading(R.string.profile_add_picture_bottom_sheet_heading)

        val bottomSheetModels = createBottomSheetModels()

        bottomSheetPicker.initBottomSheetModels(bottomSheetModels) { bottomSheetModel ->
            when (bottomSheetModel.buttonTextRes) {
                R.string.add_file_bottom_sheet_camera_text -> {
                    openCamera()
                    bottomSheetPicker.dismissBottomSheet()
                }

                R.string.add_file_bottom_sheet_gallery_text -> {
                    openGallery()
                    bottomSheetPicker.dismissBottomSheet()
                }

                else -> {

                }
            }
        }

        return bottomSheetPicker
    }

    /**
     * Each model pairs a text color, a label and an icon; the label resource also serves as the
     * key that initBottomSheet matches on.
     */
    private fun createBottomSheetModels(): List<BottomSheetModel> {
        val bottomSheetModels: MutableList<BottomSheetModel> = ArrayList()

        val cameraBottomSheetModel = BottomSheetModel(
                R.color.add_file_bottom_sheet_button_text,
                R.string.add_file_bottom_sheet_camera_text,
                R.drawable.drawable_add_file_camera)
        bottomSheetModels.add(cameraBottomSheetModel)

        val galleryBottomSheetModel = BottomSheetModel(
                R.color.add_file_bottom_sheet_button_text,
                R.string.add_file_bottom_sheet_gallery_text,
                R.drawable.drawable_add_file_gallery)
        bottomSheetModels.add(galleryBottomSheetModel)

        return bottomSheetModels
    }

    /**
     * The capture app writes into a cache temp file exposed through FileProvider, whose authority
     * string must match the provider declared for this app. createImageFile sets currentPhotoPath
     * before the intent starts, and the camera result reads it back.
     */
    fun openCamera() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Create the File where the photo should go
        val photoFile: File?
        try {
            photoFile = createImageFile()
            // Continue only if the File was successfully created
            photoFile.let {
                val photoURI = FileProvider.getUriForFile(this, "com.zentaza.doctalk.app.doctor.provider", photoFile)
                // Write and read grants go to every package that can handle the capture intent,
                // because the app the user ends up in is not known in advance.
                val resInfoList = this.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
                resInfoList.map { resolveInfo -> resolveInfo.activityInfo.packageName }
                        .forEach { packageName ->
                            grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                startActivityForResult(intent, REQUEST_CODE_CAMERA)
            }
        } catch (ex: IOException) {
            // If the temp file cannot be created, the error is logged, its message is shown in a
            // dialog, and the camera is not started.
            ErrorLogger.client.logCrash(ex)
            val builder = AlertDialog.Builder(this)
            builder.setMessage(ex.message)
                    .setPositiveButton("Ok", null).create().show()

        }

    }

    /**
     * The picked image comes back as a content Uri in the result's data, which the gallery branch
     * of onActivityResult resolves to a file.
     */
    fun openGallery() {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(intent, REQUEST_CODE_GALLERY)
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, imageData: Intent?) {
        super.onActivityResult(requestCode, resultCode, imageData)
        // Cancelled or failed results are ignored entirely, including a cancelled crop, which
        // leaves the current picture unchanged.
        if (resultCode == Activity.RESULT_OK)
            when (requestCode) {
                REQUEST_CODE_GALLERY -> {
                    imageData?.let {
                        val imageUri: Uri = it.data

                        // getFile tries to resolve a local file for the Uri. If that fails and the
                        // authority contains the photos app package name, the image is downloaded
                        // to a temp file instead.
                        var fileFromGallery: File? = UriExtensions.getFile(imageUri, this)
                        val isGooglePhotosUri = imageUri.authority?.contains("com.google.android.apps.photos")

                        if (fileFromGallery == null && isGooglePhotosUri == true) {
                            fileFromGallery = UriExtensions.downloadGooglePhotoToTempFile(imageUri, this)

                        }

                        //Check for file null again as the above method downloads google photos bitmap to temp File which might cause null
                        fileFromGallery?.let {
                            // Same size gate as the camera branch: when isSizeWithinLimit(1024,
                            // 15) is false, a toast shows and no crop starts.
                            if (!it.isSizeWithinLimit(1024, 15)) {
                                val message = getString(R.string.add_file_size_exceeded_error)
                                showToast(message)
                                return
                            }

                            // The crop screen receives the original Uri, not the resolved file;
                            // the file was needed only for the size check.
                            cropImage(imageUri)
                            return
                        } ?: run {
                            val message = getString(R.string.add_file_processing_error)
                            showToast(message)
                            return
                        }


                    }
                }
                REQUEST_CODE_CROP_IMAGE -> {
                    // The crop screen returns a file path string under EXTRA_FILE_PATH, and it
                    // becomes currentPhotoPath as a plain absolute path.
                    val resultUri: String? = imageData?.getStringExtra("EXTRA_FILE_PATH")
                    val file = File(resultUri)
                    currentPhotoPath = file.absolutePath

                    // Pushing the payload into editProfileImageSubject hands it to the model. The
                    // spinner shown next is hidden again by the timestamp handler in bindViewModel
                    // or by a finished image load.
                    val payLoad = ProfileImageUploadPayload(currentPhotoPath, getUid(), ServiceProvider())
                    ProfileModel.INSTANCE.editProfileImageSubject.onNext(payLoad)
                    val progressBarImage = findViewById<ProgressBar>(R.id.progress_bar_image)
                    progressBarImage.visibility = View.VISIBLE
                }

                REQUEST_CODE_CAMERA -> {
                    // currentPhotoPath holds the "file:" form from createImageFile, so parsing
                    // gives a file Uri whose path is the absolute path. For example,
                    // "file:/data/x/cache/JPEG_temp_12.jpg" yields
                    // "/data/x/cache/JPEG_temp_12.jpg".
                    val cameraUri: Uri = Uri.parse(currentPhotoPath)
                    val pathFile = File(cameraUri.path)

                    if (!pathFile.isSizeWithinLimit(1024, 15)) {
                        val message = getString(R.string.add_file_size_exceeded_error)
                        showToast(message)
                        return
                    }

                    cropImage(cameraUri)
                }

            }
    }

    /**
     * Each crop result returns through REQUEST_CODE_CROP_IMAGE, whichever source the image came
     * from.
     */
    private fun cropImage(uri: Uri) {
        val intent = CropImageActivity.createIntent(this, uri)
        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE)

    }

    /**
     * createTempFile inserts a unique number between prefix and suffix, for example
     * JPEG_temp_12345.jpg, so repeated captures do not overwrite each other. The file lives in
     * cacheDir.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val imageFileName = "JPEG_temp_"
        val storageDir = cacheDir
        val image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        )

        // Save a file: path, read back when the camera returns
        currentPhotoPath = "file:" + image.absolutePath
        return image
    }


    /**
     * The click is logged with origin "profile" before the dialog appears, so the event counts
     * even if the user dismisses it. The message resource is a format string filled with the
     * current code.
     */
    private fun createSubCodeShareDialog() {
        //Log Share Code Clicked Event
        val eventProperties = Collections.singletonMap("origin", "profile")
        val client = AnalyticsManager.client
        client.logEvent(AnalyticsManager.EventType.SHARE_CODE_CLICKED, eventProperties)

        val alertDialogBuilder = AlertDialog.Builder(this)
        val message = getString(R.string.profile_infotext_subscription_code_share)
        val formattedMessage = String.format(message, code)
        alertDialogBuilder.setMessage(formattedMessage)

        alertDialogBuilder.setPositiveButton("Share") { _, _ ->

            val connectionDetector = ConnectionDetector
            val isConnectedToInternet = connectionDetector.isNetworkAvailable(this)
            if (isConnectedToInternet) {
                // Nothing is shared here; the chooser is opened only by the
                // getDoctorShareCodeMessage handler in bindViewModel.
                ProfileModel.INSTANCE.getShareButtonSubject().onNext(true)
            } else {
                //Display No Connection Available Message
                val message = "You do not have internet connection. Please try again"
                showToast(message)
            }
        }

        val alertDialog = alertDialogBuilder.create()
        alertDialog.show()

    }

    /**
     * Requires a network. Offline, a snackbar shows and the user stays signed in. Online,
     * subscriptions and disposables are released first, then the analytics and error-logging users
     * are reset, then logout runs and the entry screen replaces this one.
     */
    fun signOut(view: View) {

        val isConnectedToInternet = connectionDetector.isNetworkAvailable(this)
        if (isConnectedToInternet) {
            unsubscribeSubscriptions()
            unsubscribeDisposables()

            AnalyticsManager.client.resetUser()
            ErrorLogger.client.resetUser()

            logout()

            openEntryActivity()
        } else {
            //Display No Connection Available Message
            val message = getString(R.string.error_networkconnection)
            showSnackBar(message)
        }
    }



    private fun openEntryActivity() {
        val intent = Intent(this, EntryActivity::class.java)
        // CLEAR_TASK together with NEW_TASK removes every activity in the task, so Back cannot
        // return to this profile after sign-out.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The action bar's up arrow behaves like the Back button instead of navigating to a
            // declared parent.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }


    /**
     * A grant needs no handling here, because EasyPermissions reruns the annotated
     * showProfilePicker.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // When any denied permission was marked "never ask again", EasyPermissions shows the
        // rationale with settings and cancel buttons leading to the app's system settings;
        // otherwise nothing more happens.
        EasyPermissions.checkDeniedPermissionsNeverAskAgain(
                this,
                getString(R.string.permissions_rationaleaskagain),
                R.string.permissions_setting,
                R.string.permissions_cancel,
                perms
        )
    }

}
