/*
 * Checks that JobScheduler's job creator builds the right job for each tag. run() looks up the
 * single request scheduled for a tag and builds android-job's platform service. It executes the
 * request through JobProxy.Common as that service would, then returns the result together with the
 * job instance the manager holds, so each test sees both the outcome and the class created. An
 * unknown tag must throw and log its message under the "Crashlytics" tag.
 */
package com.zentaza.doctalk.app.doctor.jobscheduler

import android.os.Looper
import android.util.Log
import com.evernote.android.job.Job
import com.evernote.android.job.JobManager
import com.evernote.android.job.JobProxy
import com.evernote.android.job.util.JobCat
import com.evernote.android.job.v21.PlatformJobService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class JobSchedulerTest {

    /** Runs the scheduled request of [tag] as android-job's platform service does, through the app's job creator. */
    private fun run(tag: String): Pair<Job.Result, Job> {
        // single() fails if a tag has no request or several, so each tag must be scheduled exactly
        // once.
        val request = JobManager.instance().getAllJobRequestsForTag(tag).single()
        val service = Robolectric.buildService(PlatformJobService::class.java).create().get()
        val common = JobProxy.Common(service, JobCat("test"), request.jobId)
        // The !! fails if the request is no longer pending.
        val result = common.executeJobRequest(common.getPendingRequest(true, true)!!, null)
        // Lets main-thread work the job posted finish before its outcome is checked.
        shadowOf(Looper.getMainLooper()).idle()
        return result to JobManager.instance().getJob(request.jobId)
    }

    @Test
    fun eachRefreshJobRunsByItsTag() {
        // the periodic ones MainActivity schedules, the one-time ones notifications add
        val periodic = mapOf(JobScheduler.DOCTOR_SUBSCRIBERS to RefreshDoctorSubscribersJob::class.java,
                JobScheduler.DOCTOR_CHATS to RefreshDoctorChatsJob::class.java,
                JobScheduler.DOCTOR_DASHBOARD to RefreshDoctorDashboardJob::class.java,
                JobScheduler.DOCTOR_APPOINTMENTS to RefreshDoctorAppointmentsJob::class.java)
        // All periodic jobs take the doctor id; the one-time messages job below also takes a
        // patient id.
        periodic.keys.forEach { JobScheduler.addBackgroundRefreshJob(it, "d1") }
        JobScheduler.addOneTimeBackgroundJob(JobScheduler.MESSAGES, "d1", "p1")
        (periodic + (JobScheduler.MESSAGES to RefreshMessagesJob::class.java)).forEach { (tag, jobClass) ->
            val (result, job) = run(tag)
            // The tag is the assertion message, so a failure names the job.
            assertEquals(tag, Job.Result.SUCCESS, result)
            assertEquals(jobClass, job.javaClass)
        }
        // no fetch failed
        assertEquals(emptyList<String>(), ShadowLog.getLogsForTag("Crashlytics").filter { it.type == Log.ERROR }.map { it.throwable.toString() })
    }

    @Test
    fun anUnknownTagFails() {
        // runCatching keeps the thrown exception so its type and message can be checked.
        val failure = runCatching { JobScheduler().create("patients") }.exceptionOrNull()
        assertEquals(IllegalArgumentException::class.java, failure?.javaClass)
        assertEquals("Invalid Job: patients", failure?.message)
        // Exactly one entry is logged, carrying the same message as the exception.
        assertEquals(listOf("Invalid Job: patients"), ShadowLog.getLogsForTag("Crashlytics").map { it.msg })
    }
}
