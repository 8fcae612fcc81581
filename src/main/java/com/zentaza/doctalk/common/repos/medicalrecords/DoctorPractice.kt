/*
 * Clinic details; id defaults to empty, and each other field may be null.
 */
package com.zentaza.doctalk.common.repos.medicalrecords

data class DoctorPractice(
    var id: String = "",
    val clinicName: String? = null,
    val clinicLogoStoredAt: String? = null,
    val clinicAddress: String? = null,
    val contactNumber: String? = null

)
