/*
 * Forwards both medical record requests unchanged to the injected MedicalRecordDao, so emission
 * order and error handling are whatever that implementation provides.
 */
package com.zentaza.doctalk.common.repos.medicalrecords

import io.reactivex.Observable

class MedicalRecordRepository(
        private val medicalRecordDao: MedicalRecordDao
) {

    fun listenToMedicalRecords(action: GetMedicalRecordsAction): Observable<GetMedicalRecordsResult> {
        return medicalRecordDao.listenToMedicalRecords(action)
    }

    fun getMedicalRecord(action: GetMedicalRecordAction): Observable<GetMedicalRecordResult> {
        return medicalRecordDao.getMedicalRecord(action)
    }

}
