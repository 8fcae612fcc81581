/*
 * Closed set of token outcomes: pending, failed with a possibly null message, or token received.
 */
package com.zentaza.doctalk.app.doctor.repos.auth

import com.zentaza.doctalk.common.core.Result

sealed class GetAccessTokenResult : Result() {
    object InFlight : GetAccessTokenResult()
    class Error(val message: String?) : GetAccessTokenResult()
    class Success(val accessToken: String) : GetAccessTokenResult()
}
