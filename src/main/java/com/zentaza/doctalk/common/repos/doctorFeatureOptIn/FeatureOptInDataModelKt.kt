/*
 * The feedback flag is true exactly when a feedback message is set, that is, not null.
 */
@file:JvmName("FeatureOptInDataModelKt")

package com.zentaza.doctalk.common.repos.doctorFeatureOptIn

val FeatureOptInDataModel.feedback get() = sendGoogleReviewFeedbackMessage != null
