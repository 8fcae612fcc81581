/*
 * Display strings that the activity writes straight into its text views.
 */
package com.zentaza.doctalk.app.doctor.medicalhistory

class MedicalHistoryUiModel(
    val age: String,
    val gender: String,
    val caseNumber: String,
    val allergies: String,
    val healthHistory: String
)
