/*
 * Declares a Retrofit POST to v1/doctors/{doctorUid}/connectPatient that returns an RxJava 1
 * Completable, so callers see only completion or an error and never a response body.
 */
package com.zentaza.doctalk.app.doctor.repos.doctors

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

import rx.Completable

interface ConnectPatientService {

    @POST("v1/doctors/{doctorUid}/connectPatient")
    fun connectPatient(@Header("Authorization") accessToken: String?,
                       @Path("doctorUid") doctorUid: String,
                       @Body connectPatientServiceAction: ConnectPatientServiceAction
    ): Completable

}
