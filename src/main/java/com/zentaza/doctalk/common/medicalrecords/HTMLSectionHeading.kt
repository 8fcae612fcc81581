/*
 * Pairs each top-level section constant with its display text held in value.
 */
package com.zentaza.doctalk.common.medicalrecords

enum class HTMLSectionHeading(val value: String) {
    MEDICAL_DETAILS("Medical Details"),
    PRESCRIPTIONS("Prescriptions"),
    NEXT_STEPS("Next Steps")
}
