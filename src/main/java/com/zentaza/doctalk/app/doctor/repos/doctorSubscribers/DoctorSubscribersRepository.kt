/*
 * Passes subscriber count requests straight to the injected DAO, adding no caching or
 * transformation of its own.
 */
package com.zentaza.doctalk.app.doctor.repos.doctorSubscribers

import io.reactivex.Observable

class DoctorSubscribersRepository constructor(private val dao: DoctorSubscribersDao) {

    fun getDoctorSubscribersCount(action: GetDoctorSubscribersCountAction):
            Observable<GetDoctorSubscribersCountResult> {
        return dao.getDoctorSubscribersCount(action)
    }



}
