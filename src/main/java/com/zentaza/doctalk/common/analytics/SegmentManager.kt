/*
 * Wraps a Segment Analytics client that also forwards to Amplitude, with the write key chosen by
 * user type. initialize builds the client and must come before every other call, because segment
 * is lateinit. identify and updateUser both go through Segment's identify, one with a user id and
 * one with traits, and resetUser clears that identity.
 */
package com.zentaza.doctalk.common.analytics

import android.app.Application
import com.zentaza.doctalk.common.R
import com.zentaza.doctalk.common.core.UserType
import com.segment.analytics.Analytics
import com.segment.analytics.Properties
import com.segment.analytics.Traits
import com.segment.analytics.android.integrations.amplitude.AmplitudeIntegration

class SegmentManager {
    private lateinit var segment: Analytics

    fun initialize(application: Application, userType: UserType) {
        // Any type other than PATIENT uses the doctor write key.
        val writeKey = if (userType == UserType.PATIENT) {
            R.string.SEGMENT_PATIENT_WRITE_KEY
        } else {
            R.string.SEGMENT_DOCTOR_WRITE_KEY
        }

        segment = Analytics.Builder(application, application.getString(writeKey))
                .use(AmplitudeIntegration.FACTORY)
                .build()
    }

    fun resetUser() = segment.reset()

    fun identify(userId: String) = segment.identify(userId)

    fun updateUser(traits: Traits) = segment.identify(traits)

    fun log(event: String, properties: Map<String, Any>? = null) = segment.track(event, convertToProperties(properties))

    /**
     * A null map gives an empty Properties, so track always receives a non-null object.
     */
    private fun convertToProperties(map: Map<String, Any>?): Properties {
        val properties = Properties()
        map?.forEach { (key, value) -> properties.putValue(key, value) }
        return properties
    }

    companion object {
        @JvmField
        val client = SegmentManager()

        private const val isNotProdBuild = true
    }
}
