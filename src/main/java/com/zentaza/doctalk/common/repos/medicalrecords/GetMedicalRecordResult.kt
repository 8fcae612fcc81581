/*
 * Outcomes of fetching one medical record: in flight, not found, found with its shallow model, or
 * an error.
 */
package com.zentaza.doctalk.common.repos.medicalrecords

import com.zentaza.doctalk.common.core.Result

sealed class GetMedicalRecordResult: Result() {
    object InFlight: GetMedicalRecordResult()
    object NotFound: GetMedicalRecordResult()
    class Found(val medicalRecord: MedicalRecordShallowDataModel): GetMedicalRecordResult()
    class Error(val exception: Throwable): GetMedicalRecordResult()
}
