/*
 * Declares the stats queries, each taking its own action type and returning an Observable of its
 * matching result type; DoctorStatsRepository implements it by forwarding every call to another
 * DoctorStatsDao.
 */
package com.zentaza.doctalk.app.doctor.repos.doctorstats

import io.reactivex.Observable

interface DoctorStatsDao {
    fun getMonthlyRevenue(action: GetMonthlyRevenueAction): Observable<GetMonthlyRevenueResult>
    fun getAggregateRevenue(action: GetAggregateRevenueAction): Observable<GetAggregateRevenueResult>
    fun getMonthlyRecords(action: GetMonthlyRecordsAction): Observable<GetMonthlyRecordsResult>
    fun getAggregateRecords(action: GetAggregateRecordsAction): Observable<GetAggregateRecordsResult>
    fun getAggregateRating(action: GetAggregateRatingAction): Observable<GetAggregateRatingResult>
}
