/*
 * Outcomes of fetching several medical records: in flight, not found, a found list of shallow
 * models, or an error.
 */
package com.zentaza.doctalk.common.repos.medicalrecords

import com.zentaza.doctalk.common.core.Result

sealed class GetMedicalRecordsResult: Result() {
    object InFlight: GetMedicalRecordsResult()
    object NotFound: GetMedicalRecordsResult()
    class Found(val medicalRecords: List<MedicalRecordShallowDataModel>): GetMedicalRecordsResult()
    class Error(val exception: Throwable): GetMedicalRecordsResult()
}
