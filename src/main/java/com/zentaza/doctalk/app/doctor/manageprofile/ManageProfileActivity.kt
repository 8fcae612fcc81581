/*
 * Runs the doctor's profile screen: it shows the doctor's details and lets the doctor share a
 * subscription code or open the edit screens. onCreate builds the view model first, then merges a
 * one-off profile request with share-code taps and passes them through the view model's bind
 * transformer. Each emitted state is rendered by one of the private *UiState methods. The profile
 * picture view watches this activity's lifecycle from onCreate until onDestroy.
 */
package com.zentaza.doctalk.app.doctor.manageprofile

import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.widget.TextView
import com.zentaza.doctalk.app.doctor.BuildConfig
import com.zentaza.doctalk.app.doctor.DoctorApplication
import com.zentaza.doctalk.app.doctor.R
import com.zentaza.doctalk.app.doctor.analytics.AnalyticsManager
import com.zentaza.doctalk.app.doctor.appointmentnumber.AppointmentNumberActivity
import com.zentaza.doctalk.app.doctor.emergencycall.EmergencyNumberActivity
import com.zentaza.doctalk.app.doctor.profile.SalesProfileActivity
import com.zentaza.doctalk.common.core.UiStateActivity
import com.zentaza.doctalk.common.core.UserType
import com.zentaza.doctalk.common.repos.doctorprofiles.DoctorProfileRepository
import com.zentaza.doctalk.common.repos.doctorprofiles.ProfileModel
import com.zentaza.doctalk.common.uielements.ProfilePictureView
import com.jakewharton.rxbinding2.internal.VoidToUnit
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.Observable
import java.util.Collections

class ManageProfileActivity : UiStateActivity() {

    /**
     * Set by initViewModel, which onCreate must call before initRxViewBindings reads it; reading
     * it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var manageProfileViewModel: ManageProfileViewModel

    /**
     * Null until the first ShowProfile state arrives; shareInviteDoctorMessage formats it into the
     * referral text.
     */
    private var doctorFullName: String? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_manage_profile
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initViewModel()

        initRxViewBindings()

        loadProfileImage()

        // Observer registration is paired with the removal in onDestroy, so the view stops
        // receiving lifecycle events after this activity is gone.
        lifecycle.addObserver(findViewById<ProfilePictureView>(R.id.profile_picture_view_doctor))
    }

    override fun onDestroy() {
        super.onDestroy()
        lifecycle.removeObserver(findViewById<ProfilePictureView>(R.id.profile_picture_view_doctor))
    }

    private fun initRxViewBindings() {

        // Each tap on the code row logs SHARE_CODE_CLICKED before it becomes a GetShareCodeMessage
        // intent; VoidToUnit turns the click item into Unit first.
        val shareCodeClickedObservable = RxView
                .clicks(findViewById<ConstraintLayout>(R.id.layout_subscription_code))
                .map(VoidToUnit)
                .doOnNext { AnalyticsManager.client.logEvent(AnalyticsManager.EventType.SHARE_CODE_CLICKED) }
                .map { ManageProfileUiIntent.GetShareCodeMessage }

        // just() emits GetProfile once, as soon as the stream is subscribed, so the profile is
        // requested at startup with no user action. The cast widens its type, so merge works with
        // ManageProfileUiIntent and accepts the share-code intents too.
        val uiEventsObservable = Observable.merge(
                Observable.just(ManageProfileUiIntent.GetProfile as ManageProfileUiIntent),
                shareCodeClickedObservable
        )

        // Each state the view model emits selects one renderer here; a new ManageProfileUiState
        // subclass needs its own branch to be shown.
        addCreateSubscription(
                uiEventsObservable
                        .compose(manageProfileViewModel.bind())
                        .subscribe { manageProfileUiState ->
                            when (manageProfileUiState) {
                                is ManageProfileUiState.Loading -> loadingUiState()
                                is ManageProfileUiState.ShowProfile -> showProfileUiState(manageProfileUiState)
                                is ManageProfileUiState.Error -> errorUiState()
                                is ManageProfileUiState.ShareCodeError -> shareCodeErrorUiState(manageProfileUiState)
                                is ManageProfileUiState.ShareCodeSuccess -> shareCodeSuccessUiState(manageProfileUiState)
                            }
                        }
        )
    }

    private fun shareCodeSuccessUiState(manageProfileUiState: ManageProfileUiState.ShareCodeSuccess) {
        showContent()
        // One successful share logs SHARE_CODE_CLICKED twice: once on the tap without extras, and
        // again here with origin "more".
        val copyPasteClickedBundle = Collections.singletonMap("origin", "more")
        AnalyticsManager.client
                .logEvent(AnalyticsManager.EventType.SHARE_CODE_CLICKED, copyPasteClickedBundle)

        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.putExtra(Intent.EXTRA_TEXT, manageProfileUiState.message)
        sendIntent.type = "text/plain"
        val chooserIntent = Intent.createChooser(sendIntent, resources.getString(R.string.share_intent_share_via))
        // The check runs on the plain send intent, not the chooser. When no installed app accepts
        // text/plain, the chooser is never started and a toast is shown.
        if (sendIntent.resolveActivity(packageManager) != null) {
            startActivity(chooserIntent)
        } else {
            showToast(getString(R.string.share_intent_no_apps_available))
        }
    }

    private fun shareCodeErrorUiState(manageProfileUiState: ManageProfileUiState.ShareCodeError) {
        showContent()
        // A null message only restores the content view, with no toast.
        manageProfileUiState.message?.let { showToast(it) }
    }

    private fun loadProfileImage() {
        findViewById<ProfilePictureView>(R.id.profile_picture_view_doctor).initialize(
                uid = getUid(),
                userType = UserType.DOCTOR,
                placeHolderRes = R.drawable.drawable_ic_doctor_profile_image_placeholder,
                errorDrawableRes = R.drawable.drawable_ic_doctor_profile_image_placeholder
        )
    }

    private fun errorUiState() {
        showError()
    }

    private fun loadingUiState() {
        showLoading()
    }

    private fun showProfileUiState(manageProfileUiState: ManageProfileUiState.ShowProfile) {

        showContent()

        // This runs on every ShowProfile state; setOnClickListener replaces the earlier listener,
        // so repeated states don't stack handlers. These rows stay unclickable until a profile has
        // loaded.
        attachClickListeners()

        // Kept for the referral message; it may still be null if the state carried no name.
        doctorFullName = manageProfileUiState.fullName
        findViewById<TextView>(R.id.text_name).text = manageProfileUiState.fullName
        findViewById<TextView>(R.id.text_speciality).text = manageProfileUiState.speciality
        findViewById<TextView>(R.id.text_appointment_number_value).text = manageProfileUiState.appointmentNumber
        findViewById<TextView>(R.id.text_emergency_number_value).text = manageProfileUiState.emergencyNumber
        findViewById<TextView>(R.id.text_subscription_code_value).text = manageProfileUiState.subscriptionCode
    }

    private fun attachClickListeners() {
        findViewById<ConstraintLayout>(R.id.layout_appointment_number).setOnClickListener {
            AnalyticsManager.client.logEvent(AnalyticsManager.EventType.MANAGE_PROFILE_APPOINTMENT_NUMBER_CLICKED)
            openAppointmentNumberActivity()
        }
        findViewById<ConstraintLayout>(R.id.layout_emergency_number).setOnClickListener {
            AnalyticsManager.client.logEvent(AnalyticsManager.EventType.MANAGE_PROFILE_EMERGENCY_NUMBER_CLICKED)
            openEmergencyNumberActivity()
        }
        findViewById<ConstraintLayout>(R.id.layout_refer_doctor).setOnClickListener {
            shareInviteDoctorMessage()
        }
        findViewById<ConstraintLayout>(R.id.constraint_layout_header).setOnClickListener { openProfileActivity() }
    }

    private fun initViewModel() {
        // The repository reads from the Firebase root reference and the shared
        // ProfileModel.INSTANCE; the same uid also drives the profile picture.
        manageProfileViewModel = ManageProfileViewModel(
                doctorProfileRepository = DoctorProfileRepository(
                        databaseReference = DoctorApplication.getFirebaseRootReference(),
                        profileModel = ProfileModel.INSTANCE
                ),
                doctorUid = getUid()
        )
    }

    private fun openProfileActivity() {
        // Staging builds open SalesProfileActivity; the other build types have no profile screen of
        // their own (ProfileActivity is not in the code) and open it too.
        val intent = if (BuildConfig.BUILD_TYPE == "staging") {
            Intent(this, SalesProfileActivity::class.java)
        } else {
            Intent(this, SalesProfileActivity::class.java)
        }
        startActivity(intent)
    }

    private fun openAppointmentNumberActivity() {
        val intent = Intent(this, AppointmentNumberActivity::class.java)
        startActivity(intent)
    }

    private fun openEmergencyNumberActivity() {
        val intent = Intent(this, EmergencyNumberActivity::class.java)
        startActivity(intent)
    }

    private fun shareInviteDoctorMessage() {
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        // doctorFullName fills the string resource's argument; listeners are attached only after
        // ShowProfile, so it has been assigned by now, though the value may be null.
        sendIntent.putExtra(Intent.EXTRA_TEXT, resources.getString(R.string.manage_profile_refer_doctor_message, doctorFullName))
        sendIntent.type = "text/plain"
        val chooserIntent = Intent.createChooser(sendIntent, resources.getString(R.string.share_intent_share_via))
        if (sendIntent.resolveActivity(packageManager) != null) {
            startActivity(chooserIntent)
        } else {
            // This path shows an alert dialog when no app can share, where the share-code path
            // shows a toast.
            showAlertDialog(this, getString(R.string.share_intent_no_apps_available))
        }
    }
}
