/*
 * Names Firestore collections by the string that collectionRef passes to firestore.collection.
 */
package com.zentaza.doctalk.common.firebase

enum class FirestoreCollection(val simpleName: String) {
    APPOINTMENTS("appointments"),
    PATIENT_CHECKINS("patientCheckIns"),
    MEDICAL_RECORDS("medicalRecords"),
    MEDICAL_HISTORY("medicalHistory"),
    INSTRUCTIONS("instructions"),
    TESTS("tests"),
    SYMPTOMS("symptoms"),
    PRESCRIPTIONS("prescriptions"),
    DIAGNOSES("diagnoses"),
    VITALS("vitals"),
    PATIENT_DETAILS("patientDetails"),
    DOCTOR_FEATURE_OPT_IN("doctorFeatureOptIn"),
    STATS("stats"),
    DOCTOR_STATS("doctorStats"),
    REVENUE_STATS("revenue"),
    /**
     * The name medicalRecords is shared with MEDICAL_RECORDS, so both constants resolve to the
     * same collection path.
     */
    RECORDS_STATS("medicalRecords"),
    RATINGS_STATS("ratings"),
    REVIEWS("reviews")
}
