/*
 * Exposes doctor statistics by passing each of the five DoctorStatsDao calls unchanged to the
 * injected doctorStatsDao, adding no caching, threading or error handling of its own.
 */
package com.zentaza.doctalk.app.doctor.repos.doctorstats

import io.reactivex.Observable

/**
 * It both implements and wraps DoctorStatsDao, so it fits wherever a DAO is expected;
 * doctorStatsDao must be a different instance, since passing this repository would make each call
 * recurse.
 */
class DoctorStatsRepository(private val doctorStatsDao: DoctorStatsDao) : DoctorStatsDao {
    override fun getMonthlyRevenue(action: GetMonthlyRevenueAction): Observable<GetMonthlyRevenueResult> {
        return doctorStatsDao.getMonthlyRevenue(action)
    }

    override fun getAggregateRevenue(action: GetAggregateRevenueAction): Observable<GetAggregateRevenueResult> {
        return doctorStatsDao.getAggregateRevenue(action)
    }

    override fun getMonthlyRecords(action: GetMonthlyRecordsAction): Observable<GetMonthlyRecordsResult> {
        return doctorStatsDao.getMonthlyRecords(action)
    }

    override fun getAggregateRecords(action: GetAggregateRecordsAction): Observable<GetAggregateRecordsResult> {
        return doctorStatsDao.getAggregateRecords(action)
    }

    override fun getAggregateRating(action: GetAggregateRatingAction): Observable<GetAggregateRatingResult> {
        return doctorStatsDao.getAggregateRating(action)
    }

}
