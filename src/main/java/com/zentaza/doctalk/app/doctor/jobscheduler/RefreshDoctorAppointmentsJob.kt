/*
 * Runs when create gets the appointments tag. It reads the tag and doctor uid from the extras,
 * subscribes to the Firestore appointments fetch and returns a result straight away.
 */
package com.zentaza.doctalk.app.doctor.jobscheduler

import com.evernote.android.job.Job
import com.zentaza.doctalk.common.analytics.ErrorLogger
import com.zentaza.doctalk.common.firebase.FirebaseBranchFetcher
import com.google.firebase.firestore.QuerySnapshot
import java.util.concurrent.TimeUnit
import rx.Observable

class RefreshDoctorAppointmentsJob : Job() {

	override fun onRunJob(params: Params): Job.Result {
		// A missing extra becomes an empty string and is passed on to the fetcher unchanged.
		val jobTag = params.extras.getString(JobScheduler.EXTRA_JOB_TAG, "")
		val doctorUid = params.extras.getString(JobScheduler.EXTRA_DOCTOR_UID, "")
		val observable = FirebaseBranchFetcher.fetchDoctorAppointments(jobTag, doctorUid)
		return startJob(observable)
	}

	private fun startJob(branchObservable: Observable<QuerySnapshot>) : Job.Result {
		// Emitted snapshots are ignored, errors go to logCrash, and the timer ends the
		// subscription after 60 seconds.
		branchObservable
				.takeUntil(Observable.timer(JobScheduler.TIMEOUT_VALUE_SECONDS, TimeUnit.SECONDS))
				.subscribe(
						{},
						{ ErrorLogger.client.logCrash(it) }
				)
		return Job.Result.SUCCESS
	}
}
