/*
 * Holds patient details for display. doctorSpeciality defaults to an empty string rather than
 * null, and areMoreDetailsPresent and chatOptIn have no defaults, so every construction must
 * supply them.
 */
package com.zentaza.doctalk.app.doctor.patientinformation

data class PatientInfoUiModel(
        val totalRevenue: Long = 0,
        val fullName: String = "",
        val gender: String? = null,
        val age: String? = null,
        val mobileNumber: String? = null,
        val caseNumber: String? = null,
        val doctorSpeciality: String? = "",
        val areMoreDetailsPresent: Boolean,
        val chatOptIn: Boolean
)
