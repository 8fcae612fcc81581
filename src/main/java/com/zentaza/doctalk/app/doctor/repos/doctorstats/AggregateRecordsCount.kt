/*
 * Holds a records total as a BaseDoctorStat; its defaults give a no-arg constructor and a MONTHLY
 * type.
 */
package com.zentaza.doctalk.app.doctor.repos.doctorstats

import com.google.firebase.firestore.PropertyName

internal data class AggregateRecordsCount(
        override val total: Int = 0,
        @PropertyName("type")
        override val doctorStatsType: DoctorStatsType = DoctorStatsType.MONTHLY)
    : BaseDoctorStat
