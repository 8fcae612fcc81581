/*
 * Declares reactive access to medical records: one call fetches a single record, the other listens
 * for record lists.
 */
package com.zentaza.doctalk.common.repos.medicalrecords

import io.reactivex.Observable

interface MedicalRecordDao {
    fun getMedicalRecord(action: GetMedicalRecordAction): Observable<GetMedicalRecordResult>
    fun listenToMedicalRecords(action: GetMedicalRecordsAction): Observable<GetMedicalRecordsResult>
}
