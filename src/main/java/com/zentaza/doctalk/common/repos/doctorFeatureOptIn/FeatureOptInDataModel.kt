/*
 * Per-doctor feature flags: emr and chat default to true, the message to null.
 */
package com.zentaza.doctalk.common.repos.doctorFeatureOptIn

data class FeatureOptInDataModel(
        val emr: Boolean = true,
        val chat: Boolean = true,
        val sendGoogleReviewFeedbackMessage: String? = null
)
