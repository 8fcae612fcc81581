/*
 * Maps each Realtime Database branch used by the app to the path segment in simpleName.
 * databaseRef in FirebasePaths passes that segment to child() to reach the branch under a given
 * reference. Most names are plain keys, but a few carry a leading slash or a dotted prefix.
 */
package com.zentaza.doctalk.common.firebase

enum class FirebaseBranch(val simpleName: String) {
    PATIENT_PROFILES("patientProfiles"),
    DOCTOR_CHATS("doctorChats"),
    PATIENT_SUBSCRIPTIONS("patientSubscriptions"),
    DOCTOR_NOTES("doctorNotes"),
    MESSAGES("messages"),
    /**
     * This is a special Realtime Database location rather than stored data. It reports the
     * client's estimated clock offset from the server, in milliseconds.
     */
    SERVER_TIME_OFFSET(".info/serverTimeOffset"),
    FOREGROUND_STATUS("/foregroundStatus"),
    DELETED_PATIENT_REPORTS("deletedPatientReports"),
    PATIENT_REPORTS("patientReports"),
    PATIENT_PRESCRIPTIONS("patientPrescriptions"),
    PATIENT_CHATS("patientChats"),
    PATIENT_FAQS("patientFAQs"),
    DOCTOR_SUBSCRIPTION_CODES("doctorSubscriptionCodes"),
    IN_APP_MESSAGES("inAppMessages"),
    EMAIL_ADDRESSES("emailAddresses"),
    V2("v2"),
    MOBILE_NUMBERS("mobileNumbers"),
    DOCTOR_PROFILES("doctorProfiles"),
    PAYMENTS("payments"),
    DOCTOR_ADVICE("doctorAdvice"),
    SCHEDULED_MESSAGES("scheduledMessages"),
    DOCTOR_TYPED_NOTES("doctorTypedNotes"),
    BROADCAST_MESSAGE_EXAMPLES("broadcastMessageExamples"),
    SUBSCRIPTIONS("subscriptions"),
    SECONDARY_PROFILE("secondaryProfile"),
    DOCTOR_SUBSCRIBERS("doctorSubscribers"),
    DOCTOR_APPOINTMENTS("doctorAppointments"),
    MASKED_NUMBERS("maskedNumbers"),
    DE_MASKED_NUMBERS("demaskedNumbers"),
    DELETED_DOCTOR_NOTES("deletedDoctorNotes"),
    REFRESH_TOKENS("refreshTokens"),
    DOCTOR_DASHBOARD("doctorDashboard"),
    DOCTOR_SHARE_CODE_MESSAGES("doctorShareCodeMessages"),
    NOTIFICATIONS("/notifications"),
    DOCTOR_PRACTICES("doctorPractices")
}
