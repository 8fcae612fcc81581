/*
 * Retrofit endpoint that posts a SendBroadcastServiceAction to a doctor's broadcastMessage path,
 * with the access token as the Authorization header. It returns an RxJava 1 Observable whose Void
 * body carries nothing.
 */
package com.zentaza.doctalk.app.doctor.broadcastmessage

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

import rx.Observable

interface BroadcastMessageService {

    @POST("v1/doctors/{doctorUid}/broadcastMessage")
    fun sendBroadcast(
            @Header("Authorization") accessToken: String?,
            @Path("doctorUid") doctorUid: String,
            @Body sendBroadcastServiceAction: SendBroadcastServiceAction
    ): Observable<Void>

}
