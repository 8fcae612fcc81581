/*
 * Data-access contract for medical history; each operation takes an action and returns an RxJava
 * Observable of its own result type.
 */
package com.zentaza.doctalk.common.repos.medicalHistory

import io.reactivex.Observable

interface MedicalHistoryDao {
    fun pregnancyDetailsExists(action: PregnancyDetailsExistsAction): Observable<PregnancyDetailsExistsResult>
    fun saveGynacDetails(action: SaveGynacHistoryAction): Observable<SaveGynacHistoryResult>
    fun getPregnancyDetails(action: GetPregnancyDetailsAction): Observable<GetPregnancyDetailsResult>
}
