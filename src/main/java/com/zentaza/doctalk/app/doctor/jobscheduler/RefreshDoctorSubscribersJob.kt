/*
 * Runs when create gets the doctorSubscribers tag. It reads the tag and doctor uid from the
 * extras, subscribes to the subscribers fetch for at most 60 seconds and reports success.
 */
package com.zentaza.doctalk.app.doctor.jobscheduler

import com.evernote.android.job.Job
import com.zentaza.doctalk.common.analytics.ErrorLogger
import com.zentaza.doctalk.common.firebase.FirebaseBranchFetcher
import com.google.firebase.database.DataSnapshot
import java.util.concurrent.TimeUnit
import rx.Observable

class RefreshDoctorSubscribersJob : Job() {

	override fun onRunJob(params: Params): Job.Result {
		val jobTag = params.extras.getString(JobScheduler.EXTRA_JOB_TAG, "")
		// Each extra falls back to an empty string when it is missing.
		val doctorUid = params.extras.getString(JobScheduler.EXTRA_DOCTOR_UID, "")
		val observable = FirebaseBranchFetcher.fetchDoctorSubscribers(jobTag, doctorUid)
		return startJob(observable)
	}

	private fun startJob(branchObservable: Observable<DataSnapshot>) : Result {
		// onNext does nothing, so this subscription only logs errors through logCrash until the
		// 60-second timer ends it.
		branchObservable
				.takeUntil(Observable.timer(JobScheduler.TIMEOUT_VALUE_SECONDS, TimeUnit.SECONDS))
				.subscribe(
						{},
						{ ErrorLogger.client.logCrash(it) }
				)
		// SUCCESS is returned immediately after subscribing.
		return Result.SUCCESS
	}
}
