/*
 * Starts the application under Robolectric and checks in one test what its startup leaves behind:
 * the singleton instance, exactly two notification channels, time-zone data and a working job
 * manager.
 */
package com.zentaza.doctalk.app.doctor

import android.app.NotificationManager
import com.evernote.android.job.JobManager
import com.zentaza.doctalk.app.doctor.jobscheduler.JobScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.threeten.bp.ZoneId
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun applicationStartsWithItsSetUp() {
        val app = RuntimeEnvironment.getApplication()
        // getInstance must return the very object Robolectric created.
        assertSame(app, DoctorApplication.getInstance())
        // The channel ids are compared as a set, so order does not matter, but an extra or missing
        // channel fails the test.
        val channels = app.getSystemService(NotificationManager::class.java).notificationChannels.map { it.id }.toSet()
        assertEquals(setOf(app.getString(R.string.messages_notification_channel_id), app.getString(R.string.detect_notification_channel_id)), channels)
        // time-zone data loaded by ThreeTenABP
        assertEquals("Asia/Kolkata", ZoneId.of("Asia/Kolkata").id)
        // the job manager is up: a refresh job lands under its tag with its extras
        JobScheduler.addOneTimeBackgroundJob(JobScheduler.MESSAGES, "d1", "p1")
        // single() fails if the tag holds no request or more than one, so a job already scheduled
        // under MESSAGES would break this check.
        val request = JobManager.instance().getAllJobRequestsForTag(JobScheduler.MESSAGES).single()
        // The empty default makes a missing extra fail the comparison instead of throwing.
        assertEquals("p1", request.extras.getString(JobScheduler.EXTRA_PATIENT_UID, ""))
    }
}
