/*
 * Reports exceptions and messages to both Crashlytics and Sentry, and tags Sentry events with the
 * current user's id and mobile number. initialize must run before the Sentry calls, and resetUser
 * clears the user that registerUser set.
 */
package com.zentaza.doctalk.common.analytics

import android.app.Application
import com.crashlytics.android.Crashlytics
import com.zentaza.doctalk.common.R
import io.sentry.Sentry
import io.sentry.android.AndroidSentryClientFactory
import io.sentry.event.UserBuilder

class ErrorLogger {
    fun initialize(application: Application) {
        Sentry.init(application.getString(R.string.SENTRY_DNS), AndroidSentryClientFactory(application.applicationContext))
    }

    fun registerUser(id: String, mobileNumber: String) {
        // Replaces the user in Sentry's context, so later captures carry this id and number until
        // resetUser is called.
        Sentry.getContext()
                .user = UserBuilder()
                .setId(id)
                .withData("mobileNumber", mobileNumber)
                .build()
    }

    fun logCrash(throwable: Throwable) {
        Crashlytics.logException(throwable)
        Sentry.capture(throwable)
    }

    fun resetUser() {
        Sentry.getContext().clear()
    }

    fun logMessage(message: String?) {
        Crashlytics.log(message)
        Sentry.capture(message)
    }

    companion object {
        @JvmField
        val client = ErrorLogger()
    }
}
