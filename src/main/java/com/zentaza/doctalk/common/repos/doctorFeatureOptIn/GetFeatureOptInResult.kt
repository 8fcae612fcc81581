/*
 * Closed set of outcomes for a feature opt-in lookup.
 */
package com.zentaza.doctalk.common.repos.doctorFeatureOptIn

import com.zentaza.doctalk.common.core.Result

sealed class GetFeatureOptInResult : Result() {
    object NotFound : GetFeatureOptInResult()
    object InFlight : GetFeatureOptInResult()
    class Found (val featureOptIn: FeatureOptInDataModel) : GetFeatureOptInResult()
    /**
     * Keeps the Throwable itself, unlike the nullable message strings in the profile results.
     */
    class Error (val throwable: Throwable) : GetFeatureOptInResult()
}
