/*
 * Thin layer over an injected PatientProfileDao, where each method hands its action straight to
 * the matching DAO call and returns that Observable unchanged, with no caching, mapping or
 * threading of its own.
 */
package com.zentaza.doctalk.common.repos.patientprofiles

import io.reactivex.Observable

class PatientProfileRepository(private val patientProfileDao: PatientProfileDao) {

    /**
     * To get the email of a patient
     */
    fun getEmailFromPatientProfile(action: GetEmailAction): Observable<GetEmailResult> {
        return patientProfileDao.getEmailFromPatientProfile(action)
    }

    /**
     * Named editPatientProfile here, but it delegates to the DAO's editProfile.
     */
    fun editPatientProfile(action: EditPatientProfileAction): Observable<EditPatientProfileResult>{
        return patientProfileDao.editProfile(action)
    }

    fun getProfileImageLastUpdatedOn(action: GetProfileImageLastUpdatedOnAction): Observable<GetProfileImageLastUpdatedOnResult>{
        return patientProfileDao.getProfileImageLastUpdatedOn(action)
    }

    /**
     * To get the details of a patient profile
     */
    fun getPatientProfile(action: GetPatientProfileAction): Observable<GetPatientProfileResult>{
        return patientProfileDao.getPatientProfile(action)
    }

}
