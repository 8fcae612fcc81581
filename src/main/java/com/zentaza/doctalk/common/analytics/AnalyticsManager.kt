/*
 * Sends each named event to Firebase Analytics, Intercom and Segment at once, with the Intercom
 * keys and the event names depending on the user type. initializeAnalytics must run before
 * logEvent: it records the user type that logEvent checks and creates the lateinit Firebase
 * instance. The shared instance is reached through client. Segment is used through
 * SegmentManager.client, which needs its own initialize call.
 */
package com.zentaza.doctalk.common.analytics

import android.app.Application
import android.os.Bundle
import com.zentaza.doctalk.common.R
import com.zentaza.doctalk.common.core.UserType
import com.google.firebase.analytics.FirebaseAnalytics
import io.intercom.android.sdk.Intercom
import org.threeten.bp.Duration
import org.threeten.bp.LocalDateTime
import java.util.Collections

class AnalyticsManager {

    private lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Stays null until initializeAnalytics runs, so logEvent also uses it as the sign that setup
     * has happened.
     */
    private var userType: UserType? = null

    /**
     * Being lazy, Intercom.client() is not called until the first event is logged, which is after
     * Intercom.initialize.
     */
    private val intercom: Intercom by lazy { Intercom.client() }
    private val segmentManager by lazy { SegmentManager.client }

    enum class EventType(val eventName: String) {
        FILE_UPLOAD_DISMISS_BUTTON_CLICKED("File Upload Dismiss Clicked"),
        FILE_UPLOAD_BUTTON_CLICKED("File Upload Button Clicked"),
        FILE_UPLOAD_FILE_SELECTED("File Upload File Selected"),
        FILE_UPLOAD_TIMEOUT_EXCEEDED("File Upload Timeout Exceeded"),
        CHAT_OPENED("Chat Opened"),
        SHARE_EXISTING_FILE_CLICKED("Share Existing File Clicked"),
        FILE_UPLOAD_ERROR("File Upload Error"),
        FILE_UPLOAD_SUCCESSFUL("File Upload Successful"),
        FILE_UPLOAD_TIME_SPENT("File Upload Time Spent"),
        FILE_UPLOAD_CANCEL_CLICKED("File Upload Cancel Clicked")
    }

    fun initializeAnalytics(application: Application, userType: UserType) {
        this.userType = userType
        // Any type other than PATIENT takes the doctor keys.
        if (userType == UserType.PATIENT) {
            Intercom.initialize(
                    application,
                    application.getString(R.string.INTERCOM_PATIENT_API_KEY),
                    application.getString(R.string.INTERCOM_PATIENT_APP_ID)
            )
        } else {
            Intercom.initialize(
                    application,
                    application.getString(R.string.INTERCOM_DOCTOR_API_KEY),
                    application.getString(R.string.INTERCOM_DOCTOR_APP_ID)
            )
        }
        firebaseAnalytics = FirebaseAnalytics.getInstance(application.applicationContext)
    }

    @JvmOverloads
    fun logEvent(type: EventType, properties: Map<String, Any>? = null) {
        // Rejects events sent before initializeAnalytics; firebaseAnalytics is assigned in that
        // same call.
        if (userType == null) {
            throw IllegalStateException("appOwner == null")
        }
        val bundle = Bundle()
        // Firebase gets the string form of each value, for example 3 becomes "3", while Intercom
        // and Segment receive the original map.
        properties?.forEach { (key, value) ->
            bundle.putString(key, value.toString())
        }
        // CHAT_OPENED is logged as "Patient Chat Opened" for patients and as "Chat Opened" for
        // everyone else.
        val eventName = if (userType == UserType.PATIENT) {
            "Patient ${type.eventName}"
        } else {
            type.eventName
        }
        firebaseAnalytics.logEvent(eventName, bundle)
        intercom.logEvent(eventName, properties)
        segmentManager.log(eventName, properties)
    }

    fun logDurationEvent(type: EventType, startTime: LocalDateTime, endTime: LocalDateTime) {
        // Sends the gap as a string of milliseconds, so times 1.5 s apart give "1500". The value
        // is negative if endTime is before startTime.
        logEvent(type, Collections.singletonMap("duration", Duration.between(startTime, endTime).toMillis().toString()))
    }

    companion object {
        @JvmField
        val client = AnalyticsManager()
        private const val isNotProdBuild = true
    }
}
