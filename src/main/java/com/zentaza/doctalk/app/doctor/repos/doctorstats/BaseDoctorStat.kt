/*
 * Common shape of a stat: its period type and an integer total.
 */
package com.zentaza.doctalk.app.doctor.repos.doctorstats

interface BaseDoctorStat {

    val doctorStatsType: DoctorStatsType
    val total: Int

}
