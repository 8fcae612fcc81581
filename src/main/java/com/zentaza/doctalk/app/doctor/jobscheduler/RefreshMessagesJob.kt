/*
 * Runs when create gets the messages tag. It is the only job that reads all three extras, passing
 * the tag, doctor uid and patient uid to the messages fetch, which it listens to for at most 60
 * seconds.
 */
package com.zentaza.doctalk.app.doctor.jobscheduler

import com.evernote.android.job.Job
import com.zentaza.doctalk.common.analytics.ErrorLogger
import com.zentaza.doctalk.common.firebase.FirebaseBranchFetcher
import com.google.firebase.database.DataSnapshot
import java.util.concurrent.TimeUnit
import rx.Observable

class RefreshMessagesJob : Job() {

	override fun onRunJob(params: Params): Job.Result {
		val jobTag = params.extras.getString(JobScheduler.EXTRA_JOB_TAG, "")
		// The patient uid is set only by the three-argument addOneTimeBackgroundJob, so a job
		// scheduled through another path gets an empty string here.
		val patientUid = params.extras.getString(JobScheduler.EXTRA_PATIENT_UID, "")
		val doctorUid = params.extras.getString(JobScheduler.EXTRA_DOCTOR_UID, "")
		// The fetcher takes the doctor uid before the patient uid, which is the reverse of the
		// order they are read above.
		val observable = FirebaseBranchFetcher.fetchMessages(jobTag, doctorUid, patientUid)
		return startJob(observable)
	}

	private fun startJob(branchObservable: Observable<DataSnapshot>) : Job.Result {
		// Values are discarded and errors are logged through logCrash.
		branchObservable
				.takeUntil(Observable.timer(JobScheduler.TIMEOUT_VALUE_SECONDS, TimeUnit.SECONDS))
				.subscribe(
						{},
						{ ErrorLogger.client.logCrash(it) }
				)
		// The job reports success whatever the fetch returns.
		return Job.Result.SUCCESS
	}
}
