/*
 * Runs when create gets the doctorDashboard tag. Unlike the other jobs, it reads only the doctor
 * uid and starts the dashboard fetch with it, ignoring the stored tag.
 */
package com.zentaza.doctalk.app.doctor.jobscheduler

import com.evernote.android.job.Job
import com.zentaza.doctalk.common.analytics.ErrorLogger
import com.zentaza.doctalk.common.firebase.FirebaseBranchFetcher
import com.google.firebase.database.DataSnapshot
import java.util.concurrent.TimeUnit
import rx.Observable

class RefreshDoctorDashboardJob : Job() {

	override fun onRunJob(params: Params): Job.Result {
		// The uid is an empty string if the extra is absent.
		val doctorUid = params.extras.getString(JobScheduler.EXTRA_DOCTOR_UID, "")
		val observable = FirebaseBranchFetcher.fetchDoctorDashboard(doctorUid)
		return startJob(observable)
	}

	private fun startJob(branchObservable: Observable<DataSnapshot>) : Job.Result {
		// The fetch is cut off after 60 seconds by the timer, and its errors go to logCrash.
		branchObservable
				.takeUntil(Observable.timer(JobScheduler.TIMEOUT_VALUE_SECONDS, TimeUnit.SECONDS))
				.subscribe(
						{},
						{ ErrorLogger.client.logCrash(it) }
				)
		// The result does not depend on the fetch outcome.
		return Job.Result.SUCCESS
	}
}
