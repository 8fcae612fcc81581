/*
 * Exposes only the DAO's listening read; the one-time read is not passed through.
 */
package com.zentaza.doctalk.common.repos.doctorFeatureOptIn

class DoctorFeatureOptInRepository(private val featureOptInDao: DoctorFeatureOptInDao) {
    fun listenFeatureOptIn(action: GetFeatureOptInAction)= featureOptInDao.listenFeatureOptIn(action)
}
