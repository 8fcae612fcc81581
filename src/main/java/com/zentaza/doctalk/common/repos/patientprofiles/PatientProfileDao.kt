/*
 * Storage contract for reading and editing patient profiles, in which each method takes an action
 * object and returns an Observable of its matching sealed result type.
 */
package com.zentaza.doctalk.common.repos.patientprofiles

import io.reactivex.Observable

interface PatientProfileDao {

    fun getEmailFromPatientProfile(action: GetEmailAction): Observable<GetEmailResult>

    fun editProfile(action: EditPatientProfileAction): Observable<EditPatientProfileResult>

    fun getProfileImageLastUpdatedOn(action: GetProfileImageLastUpdatedOnAction): Observable<GetProfileImageLastUpdatedOnResult>

    fun getPatientProfile(action: GetPatientProfileAction): Observable<GetPatientProfileResult>
}
