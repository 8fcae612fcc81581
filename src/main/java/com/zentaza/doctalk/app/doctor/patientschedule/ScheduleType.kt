/*
 * Three schedule kinds, compared only by identity.
 */
package com.zentaza.doctalk.app.doctor.patientschedule

enum class ScheduleType {
    RESCHEDULE,
    NEXT_SCHEDULE,
    NEW_SCHEDULE
}
