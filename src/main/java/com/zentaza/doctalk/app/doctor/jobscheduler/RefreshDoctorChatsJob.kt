/*
 * Runs when create gets the doctorChats tag. It passes the tag and doctor uid from the extras to
 * the chats fetch and listens to the resulting DataSnapshot stream for at most 60 seconds.
 */
package com.zentaza.doctalk.app.doctor.jobscheduler

import com.evernote.android.job.Job
import com.zentaza.doctalk.common.analytics.ErrorLogger
import com.zentaza.doctalk.common.firebase.FirebaseBranchFetcher
import com.google.firebase.database.DataSnapshot
import java.util.concurrent.TimeUnit
import rx.Observable

class RefreshDoctorChatsJob : Job() {

	override fun onRunJob(params: Params): Job.Result {
		val jobTag = params.extras.getString(JobScheduler.EXTRA_JOB_TAG, "")
		val doctorUid = params.extras.getString(JobScheduler.EXTRA_DOCTOR_UID, "")
		val observable = FirebaseBranchFetcher.fetchDoctorChats(jobTag, doctorUid)
		return startJob(observable)
	}

	private fun startJob(branchObservable: Observable<DataSnapshot>) : Job.Result {
		// Only errors are handled here: they go to logCrash, and each emitted value is dropped.
		branchObservable
				.takeUntil(Observable.timer(JobScheduler.TIMEOUT_VALUE_SECONDS, TimeUnit.SECONDS))
				.subscribe(
						{},
						{ ErrorLogger.client.logCrash(it) }
				)
		// SUCCESS is returned just after subscribing, whatever the fetch does later.
		return Job.Result.SUCCESS
	}
}
