/*
 * Passes access-token requests straight to the injected AuthService and returns its Observable
 * unchanged, with no caching.
 */
package com.zentaza.doctalk.app.doctor.repos.auth

import io.reactivex.Observable

class AuthRepository(private val authService: AuthService) {

    fun getAccessToken(getAccessTokenAction: GetAccessTokenAction): Observable<GetAccessTokenResult> {
        return authService.getAccessToken(getAccessTokenAction)
    }
}
