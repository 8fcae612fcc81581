/*
 * Pairs each medical-details heading constant with the display text stored in its value property.
 */
package com.zentaza.doctalk.common.medicalrecords

enum class HTMLMedicalDetailsHeading(val value: String) {
    CLINICAL_NOTES("Clinical Notes"),
    VITALS("Vitals"),
    SYMPTOMS("Symptoms"),
    DIAGNOSES("Diagnoses"),
    INSTRUCTIONS("Instructions"),
    TESTS("Tests")
}
