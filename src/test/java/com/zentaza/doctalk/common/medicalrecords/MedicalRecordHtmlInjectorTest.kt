/*
 * Checks that the page template's placeholder tokens get replaced. injectPatientDetails fills the
 * heading and the details line from a patient profile, and injectMedicalRecord expands the body
 * into diagnosis, notes and prescription sections. The two calls are chained on one string, so the
 * second pass works on the first pass's output.
 */
package com.zentaza.doctalk.common.medicalrecords

import com.zentaza.doctalk.common.models.PatientProfile
import com.zentaza.doctalk.common.repos.medicalrecords.Diagnosis
import com.zentaza.doctalk.common.repos.medicalrecords.MedicalRecordDeepDataModel
import com.zentaza.doctalk.common.repos.medicalrecords.MedicalRecordPrescription
import com.zentaza.doctalk.common.repos.medicalrecords.MedicalRecordShallowDataModel
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class MedicalRecordHtmlInjectorTest {

    @Test
    fun fillsThePatientAndTheRecordIntoThePage() {
        val page = "<h1>HTMLStringToReplace.patientName.rawValue</h1><p>HTMLStringToReplace.patientDetails.rawValue</p>" +
                "<table>HTMLStringToReplace.body.rawValue</table>"
        val patient = PatientProfile("Asha", "<Rao>", null, "+919876543210", "Pune", 32L, "Female", "17", null, null)
        val record = MedicalRecordDeepDataModel(
                shallowDataModel = MedicalRecordShallowDataModel(notes = "Rest"),
                diagnoses = listOf(Diagnosis(name = "Fever")),
                prescriptions = listOf(MedicalRecordPrescription(name = "Paracetamol", quantity = 500, unit = "mg",
                        frequencies = listOf("Morning", "Night"), durationInDays = 5, foodTiming = "After food")))

        // Patient first, record second; the last checks prove that neither pass leaves a
        // placeholder token behind.
        val html = page.injectPatientDetails(patient).injectMedicalRecord(record)

        // The two name parts are joined with a space and HTML-escaped, so the angle brackets come
        // out as entities.
        assertTrue(html.contains("<h1>Asha &lt;Rao&gt;</h1>"))
        // The age gets a yr suffix, and the fields are joined by a bullet with two spaces on each
        // side. The phone number shows without its +91 prefix.
        assertTrue(html.contains("<p>32yr  \u2022  Female  \u2022  9876543210</p>"))
        assertTrue(html.contains("Diagnoses") && html.contains("Fever") && html.contains("Clinical Notes"))
        // Morning and Night fill the first and third of three dose slots, which gives 1 - 0 - 1.
        // The name, quantity and unit are upper-cased together.
        assertTrue(html.contains("PARACETAMOL 500 MG") && html.contains("1 - 0 - 1") && html.contains("5 days"))
        assertFalse(html.contains("HTMLStringToReplace"))
        // A record with no next steps gets no such section at all.
        assertFalse(html.contains("Next Steps"))
    }
}
