/*
 * Two ways to read a doctor's feature opt-in: ongoing updates or a one-time read.
 */
package com.zentaza.doctalk.common.repos.doctorFeatureOptIn

import io.reactivex.Observable

interface DoctorFeatureOptInDao {
    fun listenFeatureOptIn(action: GetFeatureOptInAction): Observable<GetFeatureOptInResult>
    fun getFeatureOptIn(action: GetFeatureOptInAction): Observable<GetFeatureOptInResult>
}
