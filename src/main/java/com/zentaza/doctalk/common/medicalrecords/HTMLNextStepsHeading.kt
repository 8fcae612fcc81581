/*
 * Pairs each next-steps heading constant with its display text, exposed through the value
 * property.
 */
package com.zentaza.doctalk.common.medicalrecords

enum class HTMLNextStepsHeading(val value: String) {
    FOLLOW_UP_DATE("Follow Up Date"),
    DOCTOR_REFERRED_TO("Doctor Referred To"),
    CONSULTATION_CHARGE("Consultation Charge"),
    RECOMMENDED_DOC_TALK_PLAN("Recommended DocTalk Plan")
}
