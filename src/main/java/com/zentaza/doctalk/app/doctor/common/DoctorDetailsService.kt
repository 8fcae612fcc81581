/*
 * Retrofit call that posts doctor sign-up fields, whose values may be null, as the request body
 * and delivers the reply as an Observable.
 */
package com.zentaza.doctalk.app.doctor.common

import retrofit2.http.Body
import retrofit2.http.POST
import rx.Observable

interface DoctorDetailsService {
    @POST("v1/doctors/requestSignUp")
    fun saveDoctorDetails(@Body doctorDetails: Map<String, String?>): Observable<Any>
}
