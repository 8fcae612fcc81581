/*
 * Fills an HTML template string by replacing placeholder tokens with doctor, patient, clinic-logo
 * and medical-record content. Each public extension returns a new string with only its own token
 * replaced, so callers chain them over one template. injectMedicalRecord builds the body from
 * private tag builders in a fixed order: medical details, then prescriptions, then next steps,
 * each emitted only when it has data. Record and profile values pass through escapeHtml before
 * insertion, while headings and the prefix/postfix constants go in raw.
 */
package com.zentaza.doctalk.common.medicalrecords

import com.zentaza.doctalk.common.models.DoctorProfile
import com.zentaza.doctalk.common.models.PatientProfile
import com.zentaza.doctalk.common.repos.medicalrecords.DoctorPractice
import com.zentaza.doctalk.common.repos.medicalrecords.MedicalRecordDeepDataModel
import com.zentaza.doctalk.common.repos.medicalrecords.MedicalRecordPrescription
import org.threeten.bp.DateTimeUtils
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter

/**
 * Opens a nested row, cell and table that MEDICAL_DETAILS_POSTFIX_TAG closes in reverse order, so
 * the two must always be appended as a pair.
 */
private const val MEDICAL_DETAILS_PREFIX_TAG = """
    <tr>
      <td class="no-padding">
        <table>
    """
private const val MEDICAL_DETAILS_POSTFIX_TAG = """
        </table>
      </td>
    </tr>
    """

/**
 * Opens the four-column prescription table and leaves its tbody open for rows from
 * getPrescriptionTag, which PRESCRIPTIONS_POSTFIX_TAG then closes.
 */
private const val PRESCRIPTIONS_PREFIX_TAG = """
    <tr class="consultation-section">
      <td colspan="4">
        <table class="prescription-table">
          <thead>
            <tr id="prescription-header">
              <td class="row-heading-2">Drug</td>
              <td align="center">Frequency</td>
              <td align="center">Duration</td>
              <td>Instructions</td>
            </tr>
          </thead>
          <tbody>
    """


private const val PRESCRIPTIONS_POSTFIX_TAG = """
          </tbody>
        </table>
      </td>
    </tr>
    """

/**
 * The date token gets the current local date-time in pattern "MMM dd, yyyy hh:mm a", a 12-hour
 * clock with an AM/PM marker in the device's default zone; that string is inserted unescaped.
 */
fun String.injectDoctorDetails(doctorProfile: DoctorProfile): String {
    val docName = doctorProfile.fullName
    var updatedString = replace("HTMLStringToReplace.doctorName.rawValue", docName.escapeHtml())

    val formatter = DateTimeFormatter.ofPattern("MMM dd, yyyy hh:mm a")
    val dateString = LocalDateTime.now().format(formatter)
    updatedString = updatedString.replace("HTMLStringToReplace.date.rawValue", dateString)
    return updatedString
}

/**
 * Joins age, gender and mobile number with bullets, and escapes the whole line once at the end.
 * Traces: age 34 and gender "Male" give "34yr  •  Male  •  <mobile>"; gender only gives "Male  •
 * <mobile>"; neither gives the bare mobile number.
 */
fun String.injectPatientDetails(patientProfile: PatientProfile): String {
    val patientName = patientProfile.fullName
    val updatedString = replace("HTMLStringToReplace.patientName.rawValue", patientName.escapeHtml())
    var patientDetailsString = ""
    if (patientProfile.age != null) {
        patientDetailsString += patientProfile.age.toString() + "yr"
    }
    patientProfile.gender?.let {
        patientDetailsString += if (patientProfile.age != null) "  \u2022  $it"
        else it
    }
    // The mobile number is always appended; its leading bullet is dropped only when both age and
    // gender are null.
    patientDetailsString += if (patientProfile.age == null && patientProfile.gender == null)
        patientProfile.mobileNumberWithoutCountryCode
    else "  \u2022  ${patientProfile.mobileNumberWithoutCountryCode}"
    return updatedString.replace("HTMLStringToReplace.patientDetails.rawValue", patientDetailsString.escapeHtml())
}

/**
 * With no logo location the image token is left in the string unchanged.
 */
fun String.injectDoctorPractice(doctorPractice: DoctorPractice): String {
    var updatedString = this
    doctorPractice.clinicLogoStoredAt?.let {
        updatedString = updatedString.replace("HTMLStringToReplace.image.rawValue", getImageTag(it))
    }
    return updatedString
}

/**
 * When the record has no sections, the builder stays empty and the body token becomes an empty
 * string.
 */
fun String.injectMedicalRecord(medicalRecord: MedicalRecordDeepDataModel): String {
    val updatedStringBuilder = StringBuilder()
    updatedStringBuilder.append("")

    // 1. Medical Details
    if (
        medicalRecord.diagnoses.isNotEmpty()
        || medicalRecord.instructions.isNotEmpty()
        || medicalRecord.shallowDataModel.notes.isNotEmpty()
        || medicalRecord.symptoms.isNotEmpty()
        || medicalRecord.tests.isNotEmpty()
        || medicalRecord.vitals.isNotEmpty()
    ) {
        // The same six-way check guards this heading/prefix and the postfix below, so the nested
        // table is opened and closed together; changing one condition without the other leaves
        // unbalanced tags.
        updatedStringBuilder.append(getHeadingTag(HTMLSectionHeading.MEDICAL_DETAILS.value))
        updatedStringBuilder.append(MEDICAL_DETAILS_PREFIX_TAG)
    }

    // Sub-sections come in a fixed order: vitals, symptoms, diagnoses, instructions, tests, notes.
    // Entry names are joined with ", ", so "Fever" and "Cough" become "Fever, Cough".
    if (medicalRecord.vitals.isNotEmpty()) {
        updatedStringBuilder.append(getMedicalDetailsSectionTag(
            HTMLMedicalDetailsHeading.VITALS.value, medicalRecord.vitals.map { it.name }.joinToString(", ")
        ))
    }
    if (medicalRecord.symptoms.isNotEmpty()) {
        updatedStringBuilder.append(getMedicalDetailsSectionTag(
            HTMLMedicalDetailsHeading.SYMPTOMS.value, medicalRecord.symptoms.map { it.name }.joinToString(", ")
        ))
    }
    if (medicalRecord.diagnoses.isNotEmpty()) {
        updatedStringBuilder.append(getMedicalDetailsSectionTag(
            HTMLMedicalDetailsHeading.DIAGNOSES.value, medicalRecord.diagnoses.map { it.name }.joinToString(", ")
        ))
    }
    if (medicalRecord.instructions.isNotEmpty()) {
        updatedStringBuilder.append(getMedicalDetailsSectionTag(
            HTMLMedicalDetailsHeading.INSTRUCTIONS.value, medicalRecord.instructions.map { it.name }.joinToString(", ")
        ))
    }
    if (medicalRecord.tests.isNotEmpty()) {
        updatedStringBuilder.append(getMedicalDetailsSectionTag(
            HTMLMedicalDetailsHeading.TESTS.value, medicalRecord.tests.map { it.name }.joinToString(", ")
        ))
    }
    // Notes are one string, so they are passed without joining; the section tag escapes them.
    if (medicalRecord.shallowDataModel.notes.isNotEmpty()) {
        updatedStringBuilder.append(getMedicalDetailsSectionTag(
            HTMLMedicalDetailsHeading.CLINICAL_NOTES.value, medicalRecord.shallowDataModel.notes
        ))
    }

    if (
        medicalRecord.diagnoses.isNotEmpty()
        || medicalRecord.instructions.isNotEmpty()
        || medicalRecord.shallowDataModel.notes.isNotEmpty()
        || medicalRecord.symptoms.isNotEmpty()
        || medicalRecord.tests.isNotEmpty()
        || medicalRecord.vitals.isNotEmpty()
    ) {
        updatedStringBuilder.append(MEDICAL_DETAILS_POSTFIX_TAG)
    }

    // 2. Prescriptions
    if (medicalRecord.prescriptions.isNotEmpty()) {
        updatedStringBuilder.append(getHeadingTag(HTMLSectionHeading.PRESCRIPTIONS.value))
        updatedStringBuilder.append(PRESCRIPTIONS_PREFIX_TAG)
        // Each prescription becomes one table row, in list order.
        medicalRecord.prescriptions.forEach {
            updatedStringBuilder.append(getPrescriptionTag(it))
        }
        updatedStringBuilder.append(PRESCRIPTIONS_POSTFIX_TAG)
    }

    // 3. Next Steps
    val nextSteps = medicalRecord.shallowDataModel
    if (
        nextSteps.followUpDate != null || nextSteps.referredTo != null || nextSteps.suggestedDocTalkPlanDuration != null
    ) {
        updatedStringBuilder.append(getHeadingTag(HTMLSectionHeading.NEXT_STEPS.value))
        nextSteps.followUpDate?.let {
            val formatter = DateTimeFormatter.ofPattern("MMM dd, yyyy")
            // The follow-up date is converted to a local date in the system default zone, so the
            // shown day depends on the device's time zone.
            val date = DateTimeUtils.toInstant(it).atZone(ZoneId.systemDefault()).toLocalDate()
            updatedStringBuilder.append(getNextStepsSectionTag(HTMLNextStepsHeading.FOLLOW_UP_DATE.value, formatter.format(date)))
        }
        nextSteps.referredTo?.let {
            // An empty referral string produces no row.
            if (it.isNotEmpty()) {
                updatedStringBuilder.append(getNextStepsSectionTag(HTMLNextStepsHeading.DOCTOR_REFERRED_TO.value, it))
            }
        }

        nextSteps.suggestedDocTalkPlanDuration?.let {
            // Duration is in milliseconds; a month is counted as 30 days
            val numberOfMonths = it / (30 * 24 * 60 * 60 * 1000.0)
            // Worked example: 5,184,000,000 ms / 2,592,000,000 = 2.0 gives "2"; 45 days gives 1.5,
            // which toInt truncates to "1".
            updatedStringBuilder.append(getNextStepsSectionTag(
                HTMLNextStepsHeading.RECOMMENDED_DOC_TALK_PLAN.value, numberOfMonths.toInt().toString()
            ))
        }
    }
    val value = updatedStringBuilder.toString()
    // String.replace substitutes every occurrence of the body token.
    return this.replace("HTMLStringToReplace.body.rawValue", value)
}

/**
 * The location is escaped so a quote in it cannot end the src attribute; the logo's height is
 * capped at 100px.
 */
private fun getImageTag(location: String): String {
    return """
        <tr><td class="title"><img src="${location.escapeHtml()}" style="max-height: 100px;"></td></tr>
        """
}

/**
 * Escapes the five characters that matter in HTML text and quoted attributes. Each '&' is
 * replaced, so existing entities get escaped again: "&amp;" becomes "&amp;amp;". The builder
 * starts at the input length and grows as entities lengthen the output.
 */
private fun String.escapeHtml(): String {
    val builder = StringBuilder(length)
    for (c in this) {
        when (c) {
            '&' -> builder.append("&amp;")
            '<' -> builder.append("&lt;")
            '>' -> builder.append("&gt;")
            '"' -> builder.append("&quot;")
            '\'' -> builder.append("&#39;")
            else -> builder.append(c)
        }
    }
    return builder.toString()
}

/**
 * Only the prescriptions heading gets the "(R<sub>x</sub>)" suffix; heading text is inserted
 * unescaped.
 */
private fun getHeadingTag(heading: String): String {
    return """
        <tr class="colored-section section-header"><td>${if (heading == HTMLSectionHeading.PRESCRIPTIONS.value) "$heading (R<sub>x</sub>)" else heading}</td></tr>
        """
}

/**
 * The heading is inserted raw; only the value is escaped.
 */
private fun getMedicalDetailsSectionTag(heading: String, value: String): String {
    return """
        <tr class="consultation-section medical-details">
          <td colspan="2">
            <table>
              <tbody>
                <tr>
                  <td class="row-heading-1">$heading</td>
                  <td>
                    ${value.escapeHtml()}
                  </td>
                </tr>
              </tbody>
            </table>
          </td>
        </tr>
        """
}

private fun getPrescriptionTag(prescription: MedicalRecordPrescription): String {
    return """
        <tr>
          <td>${getDrugString(prescription).escapeHtml()}</td>
          <td align="center">${getFrequencyString(prescription.frequencies).escapeHtml()}</td>
          <td align="center">${getDurationString(prescription).escapeHtml()}</td>
          <td>${getInstructionsString(prescription).escapeHtml()}</td>
        </tr>
        """
}

/**
 * Adds the name, then space-prefixed molecule name and quantity, skipping empty or null parts; the
 * unit follows only with a quantity and when it isn't "N/A". The result is uppercased. Example:
 * "Paracetamol", empty molecule, 500, "mg" gives "PARACETAMOL 500 MG".
 */
private fun getDrugString(prescription: MedicalRecordPrescription): String {
    var drugString = ""
    if (prescription.name.isNotEmpty()) drugString += prescription.name
    if (prescription.moleculeName.isNotEmpty()) drugString += " ${prescription.moleculeName}"
    if (prescription.quantity != null) {
        drugString += " ${prescription.quantity}"
        if (prescription.unit != "N/A") {
            drugString += " ${prescription.unit}"
        }
    }
    return drugString.toUpperCase()
}

/**
 * A single entry is shown verbatim. Otherwise exact, case-sensitive matches build a
 * morning-afternoon-night pattern: ["Morning", "Night"] gives "1 - 0 - 1", and an empty list gives
 * " 0 - 0 - 0".
 */
private fun getFrequencyString(frequencies: List<String>): String {
    return if (frequencies.size == 1) {
        frequencies[0]
    } else {
        val morning = if (frequencies.contains("Morning")) { "1 -" } else { " 0 -"}
        val afternoon = if (frequencies.contains("Afternoon")) { " 1 -" } else { " 0 -"}
        val night = if (frequencies.contains("Night")) { " 1" } else { " 0" }
        morning + afternoon + night
    }
}

private fun getDurationString(prescription: MedicalRecordPrescription): String {
    // A value of 1 still reads "1 days".
    return "${prescription.durationInDays} days"
}

/**
 * Food timing is left out when it is "N/A"; instructions are appended with a leading space.
 */
private fun getInstructionsString(prescription: MedicalRecordPrescription): String {
    var instructionString = ""
    if (prescription.foodTiming != "N/A") {
        instructionString += prescription.foodTiming
    }
    if (prescription.instructions.isNotEmpty()) {
        instructionString += " ${prescription.instructions}"
    }
    return instructionString
}

/**
 * Uses the same layout as medical-details rows but with the row-heading-2/row-value-2 classes; the
 * heading is raw and the value is escaped.
 */
private fun getNextStepsSectionTag(heading: String, value: String): String {
    return """
        <tr class="consultation-section next-steps">
          <td colspan="2">
            <table>
              <tbody>
                <tr>
                  <td class="row-heading-2">$heading</td>
                  <td class="row-value-2">${value.escapeHtml()}</td>
                </tr>
              </tbody>
            </table>
          </td>
        </tr>"""
}
