/*
 * Carries one month's revenue total as a doctor stat, mapped from the Firestore fields month, year
 * and type.
 */
package com.zentaza.doctalk.app.doctor.repos.doctorstats

import com.google.firebase.firestore.PropertyName

/**
 * All parameters have defaults, so Kotlin emits the no-argument constructor Firestore needs to
 * deserialize.
 */
internal data class MonthlyRevenue(@field:PropertyName("month") val firebaseMonth: Int = 1,
                                   @field:PropertyName("year") val firebaseYear: Int = 1970,
                                   override val total: Int = 0,
                                   @field:PropertyName("type") override val doctorStatsType: DoctorStatsType = DoctorStatsType.MONTHLY) :
                                        BaseDoctorStat
