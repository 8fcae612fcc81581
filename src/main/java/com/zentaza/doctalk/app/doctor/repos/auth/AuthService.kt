/*
 * Contract for getting an access token as a stream of GetAccessTokenResult states.
 */
package com.zentaza.doctalk.app.doctor.repos.auth

import io.reactivex.Observable

interface AuthService {
    fun getAccessToken(getAccessTokenAction: GetAccessTokenAction): Observable<GetAccessTokenResult>
}
