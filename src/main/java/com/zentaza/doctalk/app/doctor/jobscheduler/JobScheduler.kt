/*
 * Schedules background refresh jobs with the android-job library and turns their tags back into
 * job objects when they run. The add functions build a JobRequest tagged with one of the constants
 * below, whose extras carry that tag and a doctor uid, plus a patient uid for the three-argument
 * overload. When the job runs, create maps the tag to a job class, which reads these extras.
 */
package com.zentaza.doctalk.app.doctor.jobscheduler

import com.evernote.android.job.Job
import com.evernote.android.job.JobCreator
import com.evernote.android.job.JobRequest
import com.evernote.android.job.util.support.PersistableBundleCompat
import com.zentaza.doctalk.common.analytics.ErrorLogger
import java.util.concurrent.TimeUnit

class JobScheduler : JobCreator {
	companion object {
		const val DOCTOR_SUBSCRIBERS = "doctorSubscribers"
		const val DOCTOR_CHATS = "doctorChats"
		const val DOCTOR_DASHBOARD = "doctorDashboard"
		const val DOCTOR_APPOINTMENTS = "appointments"
		const val MESSAGES = "messages"

		const val EXTRA_JOB_TAG = "EXTRA_JOB_TAG"
		const val EXTRA_DOCTOR_UID = "EXTRA_DOCTOR_UID"
		const val EXTRA_PATIENT_UID = "EXTRA_PATIENT_UID"

		@JvmStatic
		fun addBackgroundRefreshJob(tag: String, doctorUid: String) {
			// The job repeats every 90 minutes with a 10-minute flex window, so each run may fall
			// in the last 10 minutes of its period.
			val periodicInterval = TimeUnit.MINUTES.toMillis(90)
			val flexInterval = TimeUnit.MINUTES.toMillis(10)

			val extras = PersistableBundleCompat()
			// The tag is also stored in the extras because the jobs read it back from
			// EXTRA_JOB_TAG and pass it to the fetcher.
			extras.putString(EXTRA_JOB_TAG, tag);
			extras.putString(EXTRA_DOCTOR_UID, doctorUid);

			// setUpdateCurrent replaces any pending request with the same tag, so repeated calls
			// leave one periodic job per tag.
			JobRequest.Builder(tag)
					.setPeriodic(periodicInterval, flexInterval)
					.setExtras(extras)
					.setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
					.setUpdateCurrent(true)
					.build().schedule()
		}

		@JvmStatic
		fun addOneTimeBackgroundJob(tag:String, doctorUid: String) {
			val extras = PersistableBundleCompat()
			extras.putString(EXTRA_JOB_TAG, tag);
			extras.putString(EXTRA_DOCTOR_UID, doctorUid);
			createOneTimeBackgroundJob(tag, extras)
		}

		@JvmStatic
		fun addOneTimeBackgroundJob(tag:String, doctorUid: String, patientUid: String) {
			val extras = PersistableBundleCompat()
			extras.putString(EXTRA_JOB_TAG, tag);
			extras.putString(EXTRA_DOCTOR_UID, doctorUid);
			extras.putString(EXTRA_PATIENT_UID, patientUid);
			createOneTimeBackgroundJob(tag, extras)
		}


		private fun createOneTimeBackgroundJob(tag:String, extras:PersistableBundleCompat) {
			// This is 10 seconds, converted below to 10,000 ms of linear backoff.
			val BACKOFF_INTERVAL_IN_SECONDS = TimeUnit.SECONDS.toSeconds(10).toInt()
			val MILLIS_IN_THE_FUTURE = TimeUnit.MILLISECONDS.toMillis(100);

			JobRequest.Builder(tag)
					.setExact(MILLIS_IN_THE_FUTURE)
					.setBackoffCriteria(TimeUnit.SECONDS.toMillis(BACKOFF_INTERVAL_IN_SECONDS.toLong()), JobRequest.BackoffPolicy.LINEAR)
					.setExtras(extras)
					.build().schedule()
		}

		/**
		 * Each job uses this with takeUntil to stop listening to its fetch after 60 seconds.
		 */
		const val TIMEOUT_VALUE_SECONDS = 60L
	}



	/**
	 * A tag must equal a constant exactly; for example, appointments jobs use "appointments". An
	 * unknown tag is logged and then rejected with IllegalArgumentException.
	 */
	override fun create(tag: String): Job {
		when (tag) {
			DOCTOR_SUBSCRIBERS -> return RefreshDoctorSubscribersJob()
			DOCTOR_CHATS -> return RefreshDoctorChatsJob()
			DOCTOR_DASHBOARD -> return RefreshDoctorDashboardJob()
			DOCTOR_APPOINTMENTS -> return RefreshDoctorAppointmentsJob()
			MESSAGES -> return RefreshMessagesJob()
			else -> {
				ErrorLogger.client.logMessage("Invalid Job: $tag")
				throw IllegalArgumentException("Invalid Job: $tag")
			}
		}
	}
}
