/*
 * Doctor and patient uids for a pregnancy-details lookup; the class is open.
 */
package com.zentaza.doctalk.common.repos.medicalHistory

open class GetPregnancyDetailsAction(val doctorUid: String,
                                     val patientUid: String)
