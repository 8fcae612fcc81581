/*
 * Puts Intercom and Segment behind one shared instance so that each analytics action reaches both
 * services. Setup goes through initializeAnalytics, which initializes Intercom with key strings
 * from resources and hands the application to the Segment manager; the two lazy fields look up
 * their clients on first use. Events, user identity, user traits and logout are forwarded to both
 * services in turn. Duration events are timed in seconds for Intercom and in milliseconds for
 * Segment, and event names come from the EventType enum.
 */
package com.zentaza.doctalk.app.doctor.analytics

import android.app.Application
import com.zentaza.doctalk.app.doctor.R
import com.zentaza.doctalk.common.analytics.SegmentManager
import com.zentaza.doctalk.common.core.UserType
import com.segment.analytics.Traits
import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.UserAttributes
import io.intercom.android.sdk.identity.Registration
import org.threeten.bp.Duration
import org.threeten.bp.LocalDateTime

/**
 * Facade class for analytics functionality - brings together Intercom, Segment etc.
 */
class AnalyticsManager {

    companion object {
        @JvmField
        val client = AnalyticsManager()
    }

    /**
     * Fetched on first access rather than at construction, because the shared instance is created
     * when the class loads, before initializeAnalytics calls Intercom.initialize.
     */
    private val intercom: Intercom by lazy {
        Intercom.client()
    }

    private val segmentManager: SegmentManager
            by lazy { SegmentManager.client }

    /**
     * Initializes Intercom and Segment
     */
    fun initializeAnalytics(application: Application) {


        // Uses the doctor-specific Intercom API key and app ID strings read from the application's
        // resources.
        Intercom.initialize(application,
                application.getString(R.string.INTERCOM_DOCTOR_API_KEY),
                application.getString(R.string.INTERCOM_DOCTOR_APP_ID))

        // Sets up Segment for the doctor user type; reading segmentManager here also triggers its
        // lazy lookup.
        segmentManager.initialize(application, UserType.DOCTOR)

    }

    /**
     * Log the specified event/property pair to Intercom and Segment
     *
     * @param type Event type/type to be logged to the marketing/automation tool
     * @param properties Properties to be updated along with the given event/type
     */
    @JvmOverloads
    fun logEvent(type: EventType, properties: Map<String, Any>? = null) {
        // Both services receive the same event name and property map, which stays null when the
        // caller passes none.
        intercom.logEvent(type.eventName, properties)
        segmentManager.log(type.eventName, properties)
    }

    /**
     *
     * Update the Intercom and Segment user
     *
     * @param properties Properties to be updated to the user account
     */
    fun updateUser(properties: Map<String, Any>) {

        val userAttributesBuilder = UserAttributes.Builder()
        val traits  = Traits()

        // Only the keys email, mobileNumber and name are mapped to the standard Intercom and
        // Segment fields. A value under one of these keys that is not a String reaches both
        // services as null through the safe cast.
        if (properties.containsKey("email")) {
            userAttributesBuilder.withEmail(properties["email"] as? String)
            traits.putEmail(properties["email"] as? String)
        }

        if (properties.containsKey("mobileNumber")) {
            userAttributesBuilder.withPhone(properties["mobileNumber"] as? String)
            traits.putPhone(properties["mobileNumber"] as? String)
        }

        if (properties.containsKey("name")) {
            userAttributesBuilder.withName(properties["name"] as? String)
            traits.putName(properties["name"] as? String)
        }

        // Every entry is also sent to Intercom as a custom attribute, including the three mapped
        // above, while Segment only gets the traits set above.
        userAttributesBuilder.withCustomAttributes(properties)

        intercom.updateUser(userAttributesBuilder.build())
        segmentManager.updateUser(traits)
    }

    /**
     * Resets the Intercom and Segment user (when, say logging out of the app)
     */
    fun resetUser() {
        intercom.logout()
        segmentManager.resetUser()
    }

    /**
     * Open the Intercom chat window from a GCM Message
     */
    fun openGcmMessage() {
        intercom.handlePushMessage()
    }

    /**
     * Log duration-based events with start and end datetimes, and additional properties
     *
     * @param type Event type/type to be logged to the marketing/automation tool
     * @param startTime The event start datetime
     * @param endTime The event end datetime
     * @param properties Properties to be updated along with the given event
     */
    @JvmOverloads
    fun logDurationEvent(type: EventType, startTime: LocalDateTime, endTime: LocalDateTime, properties: Map<String, String>? = null) {
        // Example: a start of 10:00:00.000 and an end of 10:01:30.500 give Intercom "90" in whole
        // seconds and Segment "90500" in milliseconds. An end before the start produces a negative
        // value.
        val duration = Duration.between(startTime, endTime)
        var intercomProperties = mapOf<String, String>("duration" to duration.seconds.toString())
        var segmentProperties = mapOf<String, String>("duration" to duration.toMillis().toString())

        if (properties != null) {
            // plus lets a caller-supplied "duration" key replace the computed one, because entries
            // from the right-hand map win.
            intercomProperties = intercomProperties.plus(properties)
            segmentProperties = segmentProperties.plus(properties)
        }

        segmentManager.log(type.eventName, segmentProperties)
        intercom.logEvent(type.eventName, intercomProperties)
    }

    @JvmOverloads
    fun registerUser(id: String, properties: Map<String, Any>? = null) {
        // The user is registered in Intercom and identified in Segment under the same id before
        // any traits are applied, so the updateUser call below attaches them to this user.
        val registration = Registration().withUserId(id)
        intercom.registerIdentifiedUser(registration)
        segmentManager.identify(id)

        //update with properties if specified afterwards
        if (properties != null) {
            updateUser(properties)
        }

    }

    /**
     * Opens Intercom's conversation list; Segment is not involved.
     */
    fun displayMsgList() {
        intercom.displayConversationsList()
    }

    /**
     * Each constant holds the exact name sent to both services, so changing a string changes the
     * event name they record.
     */
    enum class EventType(val eventName: String) {
        CHAT_OPEN_CLICKED("Chat Open Clicked"),
        CHAT_ARCHIVE_YES_BUTTON_CLICKED("Chat Archive Yes Button Clicked"),
        CHAT_SEND_MESSAGE_CLICKED("Chat Send Message Clicked"),
        CHAT_TIME_SPENT("Chat Time Spent"),
        DOCTOR_CHAT_RESPONSE_TIME("Chat Response Time"),
        CHAT_SHARE_FILE_CLICKED("Chat Share File Clicked"),
        PATIENT_FILES_CLICKED("Patient Files Clicked"),
        PATIENT_NOTES_CLICKED("Patient Notes Clicked"),
        PATIENT_TEXT_NOTES_SAVE_CLICKED("Patient Text Notes Save Clicked"),
        PATIENT_ADD_IMAGE_NOTES_CLICKED("Patient Add Image Notes Clicked"),
        BROADCAST_CLICKED("Broadcast Clicked"),
        SHARE_CODE_CLICKED("Share Code Clicked"),
        CALL_PATIENT_CLICKED("Call Patient Clicked"),
        PATIENT_PROFILE_INFORMATION_CLICKED("Patient Profile Information Clicked"),
        MANAGE_PROFILE_CLICKED("Manage Profile Clicked"),
        MANAGE_PROFILE_APPOINTMENT_NUMBER_CLICKED("Manage Profile Appointment Number Clicked"),
        MANAGE_PROFILE_EMERGENCY_NUMBER_CLICKED("Manage Profile Emergency Number Clicked"),
        MANAGE_PROFILE_REFER_DOCTOR_CLICKED("Manage Profile Refer Doctor Clicked"),
        SUPPORT_CLICKED("Support Clicked"),
        ADD_PATIENT_ICON_CLICKED("Add Patient Icon Clicked"),
        ADD_PATIENT_SUCCESS("Add Patient Success"),
        ONBOARDING_SIGN_IN_CLICKED("Onboarding SignIn Clicked"),
        ONBOARDING_SIGN_UP_CLICKED("Onboarding SignUp Clicked"),
        HOME_BUTTON_CLICKED("Home Button Clicked"),
        CHAT_BUTTON_CLICKED("Chat Button Clicked"),
        SCHEDULE_BUTTON_CLICKED("Schedule Button Clicked"),
        PATIENT_LIST_BUTTON_CLICKED("Patient List Button Clicked"),
        SIGN_OUT_CLICKED("Sign Out Clicked"),
        SCHEDULE_APPOINTMENT_CLICKED("Schedule Appointment Clicked"),
        SCHEDULE_APPOINTMENT_SUCCESS("Schedule Appointment Success"),
        CHECKIN_CLICKED("Check-In Clicked"),
        RESCHEDULE_CLICKED("Reschedule Clicked"),
        SCHEDULE_NEXT_APPOINTMENT_CLICKED("Schedule Next Appointment Clicked"),
        CANCEL_APPOINTMENT_CLICKED("Cancel Appointment Clicked"),
        BROADCAST_QUOTE_CLICKED("Broadcast Quote Clicked"),
        BROADCAST_FILE_SELECTED("Broadcast File Selected"),
        BROADCAST_SEND_CLICKED("Broadcast Send Clicked"),
        BROADCAST_PATIENT_GROUP_SELECTED("Broadcast Patient Group Selected"),
        BROADCAST_FILE_UPLOAD_ERROR("Broadcast File Upload Error"),
        BROADCAST_FILE_UPLOAD_SUCCESS("Broadcast File Upload Success"),
        BROADCAST_SUCCESS("Broadcast Success"),
        BROADCAST_ERROR("Broadcast Error"),
        UNREAD_NOTIFICATION_CLICKED("Unread Notification Clicked"),
        EMAIL_SUPPORT_CLICKED("Email Support Clicked"),
        CHAT_SUPPORT_CLICKED("Chat Support Clicked"),
    }
}
