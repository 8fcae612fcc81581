/*
 * Hosts the doctor's four main tabs in a pager kept in step with a row of buttons. Once it finds a
 * signed-in user, it starts a live profile subscription and the background refresh jobs. The first
 * non-null profile registers the doctor with analytics, error logging and push; later profiles
 * only replace the field.
 */
package com.zentaza.doctalk.app.doctor.main

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.iid.FirebaseInstanceId
import com.zentaza.doctalk.app.doctor.R
import com.zentaza.doctalk.app.doctor.analytics.AnalyticsManager
import com.zentaza.doctalk.app.doctor.dashboard.DoctorDashboardFragment
import com.zentaza.doctalk.app.doctor.jobscheduler.JobScheduler
import com.zentaza.doctalk.app.doctor.messages.MessagesFragment
import com.zentaza.doctalk.app.doctor.onboarding.EntryActivity
import com.zentaza.doctalk.app.doctor.patients.PatientsFragment
import com.zentaza.doctalk.app.doctor.patientschedule.ScheduleFragment
import com.zentaza.doctalk.common.analytics.ErrorLogger
import com.zentaza.doctalk.common.core.BaseActivity
import com.zentaza.doctalk.common.models.DoctorProfile
import com.zentaza.doctalk.common.models.RefreshTokenModel
import com.zentaza.doctalk.common.repos.doctorprofiles.ProfileModel
import kotlinx.android.synthetic.main.activity_main.*

/**
 * The main screen: Dashboard, Chats, Schedule and Patients in a pager, picked with the bar below
 * it. A notification's extras pick the first tab: showDashboard, showSchedule, or else Chats
 * (notificationId is handed to the chats list for its analytics).
 */
class MainActivity : BaseActivity() {

    /** The signed-in doctor's profile, kept up to date while this screen lives. */
    lateinit var doctorProfile: DoctorProfile
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a signed-in user, the screen hands over to the entry flow and returns before any
        // layout or subscription is set up.
        if (FirebaseAuth.getInstance().currentUser == null) {
            startActivity(EntryActivity.createIntent(this))
            finish()
            return
        }
        setContentView(R.layout.activity_main)

        view_pager_main.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            // The event list fixes the tab count at four.
            override fun getCount() = TAB_EVENTS.size

            // Position 3, like any position not matched above, gets the patients list; there is no
            // constant for it.
            override fun getItem(position: Int): Fragment = when (position) {
                TAB_DASHBOARD -> DoctorDashboardFragment.newInstance()
                // The notification id is read from the intent when the chats fragment is created.
                TAB_CHATS -> MessagesFragment.newInstance(intent.getStringExtra(EXTRA_NOTIFICATION_ID))
                TAB_SCHEDULE -> ScheduleFragment.newInstance()
                else -> PatientsFragment.newInstance()
            }
        }
        val tabButtons = listOf(button_main_home, button_main_chats, button_main_schedule, button_main_patients)
        view_pager_main.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Keeps the bar in step when the user swipes, as well as when a button is tapped.
                tabButtons.forEachIndexed { index, button -> button.isSelected = index == position }
            }
        })
        tabButtons.forEachIndexed { position, button ->
            button.setOnClickListener {
                // The button's index picks both the analytics event and the page, so the button
                // list, TAB_EVENTS and the TAB_ constants must share one order.
                AnalyticsManager.client.logEvent(TAB_EVENTS[position])
                view_pager_main.currentItem = position
            }
        }
        val firstTab = when {
            // The dashboard wins if both extras are set.
            intent.getBooleanExtra(EXTRA_SHOW_DASHBOARD, false) -> TAB_DASHBOARD
            intent.getBooleanExtra(EXTRA_SHOW_SCHEDULE, false) -> TAB_SCHEDULE
            else -> TAB_CHATS
        }
        view_pager_main.currentItem = firstTab
        // Set directly, because setting page 0, already the current page, fires no onPageSelected.
        tabButtons[firstTab].isSelected = true

        // Null profiles are skipped. registerUser runs only for the first profile, because only
        // then is the field not yet set.
        addCreateSubscription(ProfileModel.INSTANCE.getProfile(uid)
                .filter { it != null }
                .subscribe { profile ->
                    if (!::doctorProfile.isInitialized) registerUser(profile)
                    doctorProfile = profile
                })

        // The four refresh jobs are scheduled every time this screen is created.
        listOf(JobScheduler.DOCTOR_SUBSCRIBERS, JobScheduler.DOCTOR_CHATS, JobScheduler.DOCTOR_DASHBOARD,
                JobScheduler.DOCTOR_APPOINTMENTS).forEach { JobScheduler.addBackgroundRefreshJob(it, uid) }
    }

    /**
     * Identifies the doctor to analytics, support chat and error logging, and sends this device's
     * push token (the token is removed again on sign-out).
     */
    private fun registerUser(profile: DoctorProfile) {
        AnalyticsManager.client.registerUser(uid, profile.toMap())
        // A profile without a mobile number registers with an empty string.
        ErrorLogger.client.registerUser(uid, profile.mobileNumber ?: "")
        // When no push token is available yet, nothing is sent.
        FirebaseInstanceId.getInstance().token?.let {
            addCreateSubscription(RefreshTokenModel.INSTANCE.sendRefreshToken(it, this).subscribe())
        }
    }

    companion object {
        const val EXTRA_SHOW_DASHBOARD = "showDashboard"
        const val EXTRA_SHOW_SCHEDULE = "showSchedule"
        const val EXTRA_NOTIFICATION_ID = "notificationId"

        /**
         * Indexes into both the pager and the button list.
         */
        const val TAB_DASHBOARD = 0
        const val TAB_CHATS = 1
        const val TAB_SCHEDULE = 2

        private val TAB_EVENTS = listOf(AnalyticsManager.EventType.HOME_BUTTON_CLICKED,
                AnalyticsManager.EventType.CHAT_BUTTON_CLICKED, AnalyticsManager.EventType.SCHEDULE_BUTTON_CLICKED,
                AnalyticsManager.EventType.PATIENT_LIST_BUTTON_CLICKED)
    }
}
