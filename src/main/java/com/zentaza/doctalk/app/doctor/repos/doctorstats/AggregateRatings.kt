/*
 * Holds a rating count and sum; every property has a default, which gives the class the no-arg
 * constructor Firestore object mapping requires.
 */
package com.zentaza.doctalk.app.doctor.repos.doctorstats

import com.google.firebase.firestore.PropertyName

internal data class AggregateRatings(
        val count: Int = 0,
        val sum: Int = 0,
        @PropertyName("type")
        val doctorStatsType: DoctorStatsType = DoctorStatsType.AGGREGATE
)
