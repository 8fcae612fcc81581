/*
 * Holds a MedicalHistoryDao and forwards each request to it, returning the DAO's Observable
 * unchanged.
 */
package com.zentaza.doctalk.common.repos.medicalHistory

import io.reactivex.Observable

class MedicalHistoryRepository(private val medicalHistoryDao: MedicalHistoryDao) {

    fun pregnancyDetailsExists(action: PregnancyDetailsExistsAction): Observable<PregnancyDetailsExistsResult> {
        // Rebuilds the action from its two uids rather than passing the caller's instance; as a
        // data class with only those fields, the copy equals the original.
        return medicalHistoryDao.pregnancyDetailsExists(PregnancyDetailsExistsAction(action.doctorUid, action.patientUid))
    }

    fun saveGynacHistory(saveGynacHistoryAction: SaveGynacHistoryAction): Observable<SaveGynacHistoryResult> {
        // The DAO method is named saveGynacDetails, not saveGynacHistory.
        return medicalHistoryDao.saveGynacDetails(saveGynacHistoryAction)
    }

    fun getPregnancyDetails(action: GetPregnancyDetailsAction): Observable<GetPregnancyDetailsResult> {
        return medicalHistoryDao.getPregnancyDetails(action)
    }
}
