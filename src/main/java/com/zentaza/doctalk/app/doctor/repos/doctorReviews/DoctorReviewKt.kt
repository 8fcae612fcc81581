/*
 * Converts a review's createdAt Date into a LocalDateTime in the system default time zone,
 * dropping the zone information.
 */
@file:JvmName("DoctorReviewKt")

package com.zentaza.doctalk.app.doctor.repos.doctorReviews

import org.threeten.bp.Instant
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId

fun DoctorReview.getCreatedAtTimestamp(): LocalDateTime {
    return Instant.ofEpochMilli(createdAt.time)
        .atZone(ZoneId.systemDefault())
        .toLocalDateTime()
}
