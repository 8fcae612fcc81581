/*
 * Contract for reading a doctor's subscriber count as an Observable of results.
 */
package com.zentaza.doctalk.app.doctor.repos.doctorSubscribers

import io.reactivex.Observable

interface DoctorSubscribersDao {

    fun getDoctorSubscribersCount(action: GetDoctorSubscribersCountAction): Observable<GetDoctorSubscribersCountResult>
}
