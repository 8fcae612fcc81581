/*
 * Holds one prescription entry; because every property has a default, Kotlin also generates a
 * no-argument constructor.
 */
package com.zentaza.doctalk.common.repos.medicalrecords

data class MedicalRecordPrescription(
        var id: String = "",
        val name: String = "",
        val moleculeName: String = "",
        val quantity: Long? = null,
        val unit: String = "N/A",
        val frequencies: List<String> = emptyList(),
        val durationInDays: Long = 0,
        val foodTiming: String = "N/A",
        val instructions: String = ""
)
