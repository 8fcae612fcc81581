/*
 * Holds one month's total as a BaseDoctorStat, with the Firestore field names month, year and type
 * mapped onto renamed properties.
 */
package com.zentaza.doctalk.app.doctor.repos.doctorstats

import com.google.firebase.firestore.PropertyName

/**
 * Because every parameter has a default, a bare instance reads as January 1970, total 0, type
 * MONTHLY.
 */
internal data class MonthlyRecordsCount(@PropertyName("month") val firebaseMonth: Int = 1,
                                        @PropertyName("year") val firebaseYear: Int = 1970,
                                        override val total: Int = 0,
                                        @PropertyName("type") override val doctorStatsType: DoctorStatsType = DoctorStatsType.MONTHLY)
    : BaseDoctorStat
