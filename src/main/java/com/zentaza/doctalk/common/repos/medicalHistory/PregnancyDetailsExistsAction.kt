/*
 * Doctor and patient uids for a pregnancy-details existence check; compared by value.
 */
package com.zentaza.doctalk.common.repos.medicalHistory

data class PregnancyDetailsExistsAction(
    val doctorUid: String,
    val patientUid: String)
