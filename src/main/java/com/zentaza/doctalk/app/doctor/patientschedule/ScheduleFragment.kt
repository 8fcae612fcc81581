/*
 * Shows the appointments booked for one selected day, with a horizontal strip of that month's
 * dates and a collapsible month calendar for picking the day. Taps become ScheduleUiIntent values
 * pushed into a PublishSubject. These are merged with an opening GetAppointments request for
 * selectedDate, passed through ScheduleViewModel.bind(), and come back as ScheduleUiState values,
 * each drawn by one render method. The InitialState branch builds both adapters, so any later
 * state that touches datesAdapter or schedulesAdapter relies on it having run first. Tapping an
 * appointment's options opens one shared bottom sheet, whose choices log analytics and then either
 * send check-in or cancel intents or open AddScheduleActivity.
 */
package com.zentaza.doctalk.app.doctor.patientschedule

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Bundle
import android.support.design.widget.BottomSheetDialog
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.TextView

import com.zentaza.doctalk.app.doctor.R
import com.zentaza.doctalk.app.doctor.analytics.AnalyticsManager
import com.zentaza.doctalk.app.doctor.patientinformation.PatientInformationActivity
import com.zentaza.doctalk.common.core.UiStateFragment
import com.zentaza.doctalk.common.extensions.toDate
import com.zentaza.doctalk.common.extensions.toLocalDate
import com.zentaza.doctalk.common.repos.schedules.ScheduleDao
import com.zentaza.doctalk.common.repos.schedules.ScheduleFsDao
import com.zentaza.doctalk.common.repos.schedules.ScheduleRepository
import com.zentaza.doctalk.common.repos.schedules.ScheduleUiModel
import com.github.sundeepk.compactcalendarview.CompactCalendarView
import com.google.firebase.firestore.FirebaseFirestore
import com.jakewharton.rxbinding2.view.clicks
import com.nshmura.snappysmoothscroller.SnapType
import com.nshmura.snappysmoothscroller.SnappyLinearLayoutManager

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject

import java.util.Date
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.fragment_schedule.*

import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneOffset
import org.threeten.bp.format.DateTimeFormatter

class ScheduleFragment : UiStateFragment() {

    /**
     * Single channel for the intents raised by taps after setup. As a PublishSubject it delivers
     * only to subscribers present when onNext is called, so anything emitted before
     * initRxViewBindings subscribes is dropped.
     */
    private var uiIntentPublishSubject = PublishSubject.create<ScheduleUiIntent>()
    private lateinit var datesAdapter: DatesRecyclerAdapter
    private lateinit var scheduleViewModel: ScheduleViewModel
    private lateinit var schedulesAdapter: SchedulesRecyclerAdapter
    /**
     * Day whose appointments are shown. It starts as today and changes only in
     * dateSelectedUiState, not directly when the strip or the calendar is tapped.
     */
    internal var selectedDate = LocalDate.now()
    /**
     * Either 0 or -180 degrees; rotateArrow flips it and animates the indicator to the new angle.
     */
    private var arrowRotationAngle = 0
    /**
     * Built on the first options tap and reused after that. Clearing it in onDestroyView makes the
     * next view build a fresh dialog from the then-current activity.
     */
    private var bottomSheetDialog: BottomSheetDialog? = null

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The pager can make this page visible before its view (and the strip's adapter) exists.
        if (isVisibleToUser && view != null && ::datesAdapter.isInitialized) {
            recycler_view_dates.smoothScrollToPosition(datesAdapter.getSelectedDatePosition())
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViewModel()
        initRxViewBindings()
    }

    override fun onDestroyView() {
        // Dismisses and drops the dialog, detaches both adapters and disposes the schedules
        // adapter's subscriptions, all before super tears the view down.
        bottomSheetDialog?.dismiss()
        bottomSheetDialog = null
        recycler_view_dates.adapter = null
        schedulesAdapter.compositeDisposable.dispose()
        recycler_view_schedule.adapter = null
        super.onDestroyView()
    }

    private fun initViewModel() {
        // Builds the chain Firestore, ScheduleFsDao, ScheduleRepository, ScheduleViewModel again
        // on every view creation, so each view gets its own view model.
        val firestoreDb = FirebaseFirestore.getInstance()
        val scheduleDao: ScheduleDao = ScheduleFsDao(firestoreDb)
        val scheduleRepository = ScheduleRepository(scheduleDao)
        scheduleViewModel = ScheduleViewModel(scheduleRepository)
    }

    private fun initRxViewBindings() {
        // Initial load for selectedDate, merged with the live intents so the view model sees one
        // stream; the subscription is handed to addCreateViewSubscription from the base class.
        val getAllScheduledAppointment = Observable.just(ScheduleUiIntent.GetAppointments(uid, selectedDate))
        val observable = Observable.merge(uiIntentPublishSubject, getAllScheduledAppointment)
        val uiStateDisposable = observable.compose(scheduleViewModel.bind())
                .subscribe { uiState ->
                    when (uiState) {
                        is ScheduleUiState.InitialState -> {
                            // Must arrive before any state that uses the lateinit adapters,
                            // because it is what creates them.
                            initialUiState()
                        }
                        is ScheduleUiState.ShowAppointments -> {
                            showSchedulesUiState(uiState.schedules)
                        }
                        is ScheduleUiState.Loading -> {
                            loadingUiState()
                        }
                        is ScheduleUiState.Error -> {
                            errorUiState()
                        }
                        is ScheduleUiState.AppointmentsNotFound -> {
                            emptyUiState()
                        }
                        is ScheduleUiState.DateChanged -> {
                            // The only place selectedDate, the calendar highlight and the strip
                            // position are moved together.
                            dateSelectedUiState(uiState.selectedDate)
                        }
                        is ScheduleUiState.CheckedInSuccessful -> {
                            checkInSuccessfulUiState(uiState.message)
                        }
                        is ScheduleUiState.CancelCheckInSuccessFul -> {
                            cancelCheckInSuccessfulUiState()
                        }
                    }
                }

        addCreateViewSubscription(uiStateDisposable)
    }

    private fun cancelCheckInSuccessfulUiState() {
        showToast("Appointment cancelled")
    }

    private fun checkInSuccessfulUiState(message: String) {
        showToast(message)
    }

    private fun dateSelectedUiState(selectedDate: LocalDate) {
        this.selectedDate = selectedDate
        // The calendar, the strip's highlight and its scroll all follow this one value;
        // smoothScrollToPosition with the snapping layout manager brings the selected day toward
        // the centre.
        calendar_view.setCurrentDate(selectedDate.toDate())
        datesAdapter.setSelectedDate(selectedDate)
        recycler_view_dates.smoothScrollToPosition(datesAdapter.getSelectedDatePosition())
    }

    private fun emptyUiState() {
        showEmpty(R.drawable.drawable_ic_empty_schedule_screen,
                R.string.schedule_empty_schedule_title,
                R.string.schedule_empty_schedule_description)
    }

    private fun errorUiState() {
        // The message and the empty screen take the place of the failed load's progress bar.
        showSnackBarWithoutCoordinatorLayout("Something went wrong, Please try again")
        emptyUiState()
    }

    private fun loadingUiState() {
        // Shows the spinner and clears the old rows, so the previous day's appointments are not
        // visible while the new day loads.
        progress_bar_schedule.visibility = View.VISIBLE
        recycler_view_schedule.visibility = View.GONE
        hideEmpty()
        schedulesAdapter.clear()
    }

    private fun showSchedulesUiState(schedules: List<ScheduleUiModel>) {
        showContent()
        // update runs as a message posted through the recycler view, after showContent has already
        // switched the list to VISIBLE in this pass.
        recycler_view_schedule.post {
            schedulesAdapter.update(schedules)
        }
    }

    private fun initialUiState() {
        // Order matters: initCalendarView calls datesAdapter.setData, so initDatesRecyclerView
        // must run before it.
        initSchedulesRecyclerView()
        initDatesRecyclerView()
        image_button_add_schedule.setOnClickListener { openAddScheduleActivity() }
        initCalendarView()
    }

    private fun initSchedulesRecyclerView() {
        // First lambda is the row tap and opens patient details only when patientUid is neither
        // null nor empty; otherwise the tap does nothing. The second lambda shows the options
        // sheet.
        schedulesAdapter = SchedulesRecyclerAdapter({ scheduleUiModel, _ ->
            if (!scheduleUiModel.patientUid.isNullOrEmpty()) {
                openPatientInformationActivity(scheduleUiModel)
            }
        }) { scheduleUiModel, _ ->
            if(bottomSheetDialog == null) {
                // initBottomSheet leaves the dialog null when there is no activity, in which case
                // the let below skips everything.
                initBottomSheet()
            }
            bottomSheetDialog?.let { bottomSheetDialog ->
                val layoutCheckedInOptions = bottomSheetDialog.findViewById<View>(R.id.layout_checked_in_options)
                val textOptionsNext = bottomSheetDialog.findViewById<View>(R.id.text_schedule_option_schedule_next)
                // A null or 0L checkedInTime both count as not checked in and show the check-in
                // and cancel layout. Any other value hides that layout and shows only the
                // schedule-next option.
                if (scheduleUiModel.checkedInTime != null && scheduleUiModel.checkedInTime != 0L) {
                    layoutCheckedInOptions?.visibility = View.GONE
                    textOptionsNext?.visibility = View.VISIBLE
                } else {
                    layoutCheckedInOptions?.visibility = View.VISIBLE
                    textOptionsNext?.visibility = View.GONE
                }
                bottomSheetDialog.show()
                // Listeners are set again on every show and setOnClickListener replaces the
                // earlier ones, so each option acts on the appointment tapped most recently.
                onCheckInOptionClicked(bottomSheetDialog, scheduleUiModel)
                onScheduleNextOptionClicked(bottomSheetDialog, scheduleUiModel)
                onRescheduleOptionClicked(bottomSheetDialog, scheduleUiModel)
                onCancelOptionClicked(bottomSheetDialog, scheduleUiModel)
            }
        }


        recycler_view_schedule.apply {
            // With no item animator, update swaps rows without change animations.
            itemAnimator = null
            layoutManager = LinearLayoutManager(this@ScheduleFragment.context)
            adapter = schedulesAdapter
        }
    }

    private fun onCancelOptionClicked(bottomSheetDialog: BottomSheetDialog, scheduleUiModel: ScheduleUiModel) {
        val optionCancel = bottomSheetDialog.findViewById<TextView>(R.id.text_schedule_option_cancel_appointment)
        optionCancel?.setOnClickListener {
            AnalyticsManager.client.logEvent(AnalyticsManager.EventType.CANCEL_APPOINTMENT_CLICKED,
                    analyticsMap(scheduleUiModel))
            // The result comes back as CancelCheckInSuccessFul, which shows a toast; the listener
            // also dismisses the sheet.
            uiIntentPublishSubject.onNext(ScheduleUiIntent.CancelCheckInIntent(scheduleUiModel))
            bottomSheetDialog.dismiss()
        }
    }

    private fun onRescheduleOptionClicked(bottomSheetDialog: BottomSheetDialog, scheduleUiModel: ScheduleUiModel) {
        // Uses context for the intent; when it is null no listener is attached on this show.
        context?.let { activityContext ->
            val optionReschedule = bottomSheetDialog.findViewById<TextView>(R.id.text_schedule_option_reschedule)
            optionReschedule?.setOnClickListener {
                AnalyticsManager.client.logEvent(AnalyticsManager.EventType.RESCHEDULE_CLICKED,
                        analyticsMap(scheduleUiModel))
                // Rescheduling passes the appointment's id with RESCHEDULE, while schedule-next
                // passes null for the id with NEXT_SCHEDULE; both pass the patient and the current
                // appointment time.
                startActivity(AddScheduleActivity.createIntent(activityContext, "Reschedule", scheduleUiModel.patientName,
                        scheduleUiModel.patientUid, scheduleUiModel.mobileNumber,
                        scheduleUiModel.id, ScheduleType.RESCHEDULE, scheduleUiModel.appointmentScheduledAt))
                bottomSheetDialog.dismiss()
            }
        }
    }

    private fun onScheduleNextOptionClicked(bottomSheetDialog: BottomSheetDialog, scheduleUiModel: ScheduleUiModel) {
        activity?.let { activityContext ->
            val optionScheduleNext = bottomSheetDialog.findViewById<TextView>(R.id.text_schedule_option_schedule_next)
            optionScheduleNext?.setOnClickListener {
                AnalyticsManager.client.logEvent(AnalyticsManager.EventType.SCHEDULE_NEXT_APPOINTMENT_CLICKED,
                        analyticsMap(scheduleUiModel))
                startActivity(AddScheduleActivity.createIntent(activityContext, "Next Schedule", scheduleUiModel.patientName,
                        scheduleUiModel.patientUid, scheduleUiModel.mobileNumber,
                        null, ScheduleType.NEXT_SCHEDULE, scheduleUiModel.appointmentScheduledAt))
                bottomSheetDialog.dismiss()
            }
        }

    }

    private fun onCheckInOptionClicked(bottomSheetDialog: BottomSheetDialog, scheduleUiModel: ScheduleUiModel) {
        val optionCheckIn = bottomSheetDialog.findViewById<TextView>(R.id.text_schedule_option_check_in)
        optionCheckIn?.setOnClickListener {
            AnalyticsManager.client.logEvent(AnalyticsManager.EventType.CHECKIN_CLICKED,
                    analyticsMap(scheduleUiModel))
            // The view model answers with CheckedInSuccessful carrying the message that
            // checkInSuccessfulUiState shows.
            uiIntentPublishSubject.onNext(ScheduleUiIntent.PerformCheckInUiIntent(scheduleUiModel))
            bottomSheetDialog.dismiss()
        }
    }

    private fun initDatesRecyclerView() {
        // A date tap only requests appointments for that day; selectedDate and the highlight
        // change only when a DateChanged state is handled.
        datesAdapter = DatesRecyclerAdapter({ mDate, _ ->
            uiIntentPublishSubject.onNext(ScheduleUiIntent.GetAppointments(uid, mDate))
        })

        val snappyLayoutManager = SnappyLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // Centre snapping with a decelerating interpolator, so scrolls settle with a date in the
        // middle of the strip.
        snappyLayoutManager.setSnapType(SnapType.CENTER)
        snappyLayoutManager.setSnapInterpolator(DecelerateInterpolator())

        recycler_view_dates.apply {
            layoutManager = snappyLayoutManager
            adapter = datesAdapter
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_schedule
    }

    override fun showContent() {
        // Shows the list and hides both the empty views and the spinner.
        super.showContent()
        recycler_view_schedule.visibility = View.VISIBLE
        hideEmpty()
        progress_bar_schedule.visibility = View.GONE
    }

    override fun showEmpty(emptyDrawableRes: Int, emptyTitle: Int, emptyDescription: Int) {
        // Shows the empty views in place of the list and the spinner, calling super.showContent
        // rather than super.showEmpty.
        super.showContent()
        recycler_view_schedule.visibility = View.GONE
        image_empty_schedule.visibility = View.VISIBLE
        text_empty_schedule_title.visibility = View.VISIBLE
        text_empty_schedule_description.visibility = View.VISIBLE
        progress_bar_schedule.visibility = View.GONE
    }

    private fun hideEmpty() {
        image_empty_schedule.visibility = View.GONE
        text_empty_schedule_title.visibility = View.GONE
        text_empty_schedule_description.visibility = View.GONE
    }

    internal fun updateDatesAdapterForMonth(position: Int, date: LocalDate) {
        // position is a month number from 1 to 12 and is passed straight to generateDates with
        // date's year. For example, passing 2 in a leap year fills the strip with 29 days, and
        // appointments are then requested for date itself.
        datesAdapter.setData(generateDates(position, date.year))
        uiIntentPublishSubject.onNext(ScheduleUiIntent.GetAppointments(uid, date))
    }

    private fun initCalendarView() {
        // Calender View bindings
        calendar_view.setCurrentDate(selectedDate.toDate())
        // Sets the month label from selectedDate; onMonthScroll rewrites the label later.
        text_month.text = getMonthStringOfLocalDate(selectedDate)
        //datesRecyclerView
        datesAdapter.setData(generateDates(selectedDate.monthValue, selectedDate.year))

        // Month header toggles the calendar. throttleFirst lets one click through and drops any
        // others within the next 500 ms.
        val disposable = linear_layout_month.clicks()
                .observeOn(AndroidSchedulers.mainThread())
                .throttleFirst(BUTTON_THROTTLE_TIME_MILLS, TimeUnit.MILLISECONDS)
                .subscribe {
                    if (calendar_view.visibility == View.GONE) {
                        // Opening: hides the strip and fades the calendar toward alpha 1 over 100
                        // ms, making it VISIBLE only in onAnimationEnd.
                        recycler_view_dates.visibility = View.GONE
                        calendar_view.animate()
                                .setDuration(100)
                                .alpha(1f)
                                .setListener(object : AnimatorListenerAdapter() {
                                    override fun onAnimationEnd(animation: Animator) {
                                        recycler_view_dates.animate().setListener(null)
                                        calendar_view.visibility = View.VISIBLE
                                    }
                                })
                        rotateArrow()
                    } else {
                        // On closing, the strip reloads only when the calendar's month or year
                        // differs from the selected date's. Appointments are then requested for
                        // the first day of the calendar's month.
                        val currentLocalDate = calendar_view.getFirstDayOfCurrentMonth().toLocalDate()
                        if (currentLocalDate.month != selectedDate.month || currentLocalDate.year != selectedDate.year) {
                            updateDatesAdapterForMonth(
                                    calendar_view.getFirstDayOfCurrentMonth().toLocalDate().monthValue,
                                    calendar_view.getFirstDayOfCurrentMonth().toLocalDate())
                        }
                        // Called on both paths, so the arrow flips back and the strip fades in.
                        hideCalendarViewAndShowDatesRecyclerView()
                    }
                }
        addCreateViewSubscription(disposable)

        //CalenderView listener
        calendar_view.setListener(object : CompactCalendarView.CompactCalendarViewListener {
            override fun onDayClick(dateClicked: Date) {
                // Picking a day rebuilds the strip for that day's month, requests its appointments
                // and closes the calendar.
                val localDate = dateClicked.toLocalDate()
                updateDatesAdapterForMonth(localDate.monthValue, localDate)
                hideCalendarViewAndShowDatesRecyclerView()
            }

            override fun onMonthScroll(firstDayOfNewMonth: Date) {
                val scrolledMonthLocalDate = firstDayOfNewMonth.toLocalDate()

                // For months in the current year the label is just the month name. Other years get
                // the format string with the month and the year's last two digits, taken with
                // substring from index 2 of the four-digit year.
                if (scrolledMonthLocalDate.year == LocalDate.now().year) {
                    text_month.text = getMonthStringOfLocalDate(scrolledMonthLocalDate)
                } else {
                    text_month.text = getString(R.string.schedule_calendar_month_and_year,
                            scrolledMonthLocalDate.month.name.toLowerCase().capitalize(),
                            scrolledMonthLocalDate.year.toString().substring(2))
                }

                // Scrolling back to the selected date's month and year highlights the selected day
                // again; other months keep the calendar's own current date.
                if (scrolledMonthLocalDate.month == selectedDate.month
                        && scrolledMonthLocalDate.year == selectedDate.year) {
                    calendar_view.setCurrentDate(selectedDate.toDate())
                }

            }

        })

    }

    internal fun rotateArrow() {
        // Each call flips between 0 and -180. Opening and closing each call it once, which keeps
        // the arrow in step with whether the calendar is shown.
        arrowRotationAngle = if (arrowRotationAngle == 0) -180 else 0
        image_indicator.animate().rotation(arrowRotationAngle.toFloat())
                .setDuration(400).start()
    }

    internal fun hideCalendarViewAndShowDatesRecyclerView() {
        rotateArrow()
        calendar_view.visibility = View.GONE
        // Starts at alpha 0 so the strip fades in over 100 ms; it is set VISIBLE in
        // onAnimationEnd, after the calendar has already gone.
        recycler_view_dates.alpha = 0f
        recycler_view_dates.animate()
                .setDuration(100)
                .alpha(1f)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        recycler_view_dates.animate().setListener(null)
                        recycler_view_dates.visibility = View.VISIBLE
                    }
                })

    }

    private fun generateDates(month: Int, year: Int): ArrayList<LocalDate> {
        val dateList = ArrayList<LocalDate>()

        // LocalDate.of throws for a month outside 1 to 12. lengthOfMonth counts leap years, so
        // February gives 28 or 29 entries, each from withDayOfMonth on the first.
        val currentDate = LocalDate.of(year, month, 1)
        for (counter in 1..currentDate.lengthOfMonth()) {
            dateList.add(currentDate.withDayOfMonth(counter))
        }

        return dateList
    }

    private fun getMonthStringOfLocalDate(localDate: LocalDate): String {
        // Uses the enum constant's name, so the label is English whatever the device language; for
        // example MARCH becomes March.
        return localDate.month.name.toLowerCase().capitalize()
    }

    private fun openAddScheduleActivity() {
        activity?.let { activityContext ->
            AnalyticsManager.client.logEvent(AnalyticsManager.EventType.SCHEDULE_APPOINTMENT_CLICKED)
            // Only scheduleType is given; createIntent's other parameters keep their defaults.
            startActivity(AddScheduleActivity.createIntent(activityContext, scheduleType = ScheduleType.NEW_SCHEDULE))
        }
    }

    private fun openPatientInformationActivity(scheduleUiModel: ScheduleUiModel) {
        // The analytics event is logged even when no activity is attached and nothing opens; a
        // null patientUid is sent as an empty string.
        AnalyticsManager.client.logEvent(AnalyticsManager.EventType.PATIENT_PROFILE_INFORMATION_CLICKED,
                mapOf("origin" to "schedule",
                        "patientUid" to (scheduleUiModel.patientUid ?: "")
                ))
        activity?.let { safeActivity ->
            startActivity(
                    PatientInformationActivity.createIntent(safeActivity,
                            scheduleUiModel.patientName,
                            scheduleUiModel.patientUid,
                            false,
                            scheduleUiModel.mobileNumber)
            )
        }
    }

    internal fun analyticsMap(scheduleUiModel: ScheduleUiModel): Map<String, String> {
        // The epoch millisecond value is formatted at UTC with ISO_DATE. For an OffsetDateTime
        // this gives the calendar day followed by the offset Z, and the empty string when no time
        // is set.
        val appointmentTime =  scheduleUiModel.appointmentScheduledAt?.let {
            Instant.ofEpochMilli(it)
                    .atOffset(ZoneOffset.UTC)
                    .format(DateTimeFormatter.ISO_DATE)
        } ?: ""
        // timestamp is today's date formatted the same way as appointmentTime.
        return mapOf("patientUid" to (scheduleUiModel.patientUid ?: ""),
                "timestamp" to LocalDateTime.now()
                                                        .atOffset(ZoneOffset.UTC)
                                                        .format(DateTimeFormatter.ISO_DATE),
                "appointmentTime" to appointmentTime
        )
    }

    private fun initBottomSheet() {
        // Without an activity nothing is built and bottomSheetDialog stays null.
        activity?.let { activityContext ->
            val bottomSheetView = View.inflate(activityContext, R.layout.layout_schedule_options_bottom_sheet, null)
            bottomSheetDialog = BottomSheetDialog(activityContext)
            bottomSheetDialog?.setContentView(bottomSheetView)
        }
    }

    companion object {
        /**
         * Window used by throttleFirst on the month header clicks.
         */
        private const val BUTTON_THROTTLE_TIME_MILLS = 500L
        @JvmStatic
        fun newInstance(): ScheduleFragment {
            return ScheduleFragment()
        }
    }
}
