/*
 * Reads a doctor's revenue, record-count and rating statistics from Firestore and exposes each one
 * as an Observable of result states. Every method follows the same path: the stats collection,
 * then the document keyed by the action's doctorUid, then a per-metric subcollection. That
 * subcollection is filtered by a lowercase type and, for monthly queries, also by month and year.
 * Snapshots from the snapshotListener extension become NotFound when empty, or Found with a value
 * read from the first matching document. Each stream first emits InFlight, and a failure is logged
 * and then turned into an Error result rather than reaching subscribers as onError.
 */
package com.zentaza.doctalk.app.doctor.repos.doctorstats

import com.zentaza.doctalk.common.extensions.rx.logIfError
import com.zentaza.doctalk.common.extensions.rx.snapshotListener
import com.zentaza.doctalk.common.firebase.FirestoreCollection
import com.google.firebase.firestore.FirebaseFirestore
import io.reactivex.Observable

/**
 * Holds no state besides the injected Firestore instance, and each call builds a fresh query and
 * stream.
 */
class DoctorStatsFsDao(private val firebaseFirestore: FirebaseFirestore) : DoctorStatsDao {
    /**
     * startWith puts InFlight ahead of any snapshot. logIfError sits before onErrorReturn so the
     * error is logged before it is replaced by Error. After that the stream completes and no
     * further snapshots arrive.
     */
    override fun getAggregateRevenue(action: GetAggregateRevenueAction): Observable<GetAggregateRevenueResult> {
        // The type filter compares against the lowercased enum name, so AGGREGATE matches a stored
        // "aggregate" and a value stored in another case is never matched.
        return firebaseFirestore.collection(FirestoreCollection.STATS.simpleName)
            .document(action.doctorUid)
            .collection(FirestoreCollection.REVENUE_STATS.simpleName)
            .whereEqualTo("type", DoctorStatsType.AGGREGATE.name.toLowerCase())
            .snapshotListener()
            .map { snapshot ->
                if (snapshot.isEmpty) {
                    GetAggregateRevenueResult.NotFound
                } else {
                    // Only documents[0] is read, so if several documents match, the one used
                    // depends on Firestore's result order and the others are ignored.
                    val stats =  snapshot
                        .documents[0]
                        .toObject(AggregateRevenue::class.java)

                    GetAggregateRevenueResult.Found(stats.total)
                }
            }
            .startWith(GetAggregateRevenueResult.InFlight)
            .logIfError()
            .onErrorReturn { GetAggregateRevenueResult.Error(it) }
    }

    /**
     * The month and year filters must both equal the stored fields, so a document for the same
     * month in another year does not match.
     */
    override fun getMonthlyRecords(action: GetMonthlyRecordsAction): Observable<GetMonthlyRecordsResult> {
        return firebaseFirestore.collection(FirestoreCollection.STATS.simpleName)
            .document(action.doctorUid)
            .collection(FirestoreCollection.RECORDS_STATS.simpleName)
            .whereEqualTo("type", DoctorStatsType.MONTHLY.name.toLowerCase())
            .whereEqualTo("month", action.month.value)
            .whereEqualTo("year", action.year.value)
            .snapshotListener()
            .map { snapshot ->
                if (snapshot.isEmpty) {
                    GetMonthlyRecordsResult.NotFound
                } else {
                    val stats =  snapshot
                        .documents[0]
                        .toObject(MonthlyRecordsCount::class.java)

                    GetMonthlyRecordsResult.Found(stats.total)
                }
            }
            .startWith(GetMonthlyRecordsResult.InFlight)
            .logIfError()
            .onErrorReturn { GetMonthlyRecordsResult.Error(it) }
    }

    /**
     * Follows getAggregateRevenue step for step but reads the RECORDS_STATS subcollection into
     * AggregateRecordsCount.
     */
    override fun getAggregateRecords(action: GetAggregateRecordsAction): Observable<GetAggregateRecordsResult> {
        return firebaseFirestore.collection(FirestoreCollection.STATS.simpleName)
            .document(action.doctorUid)
            .collection(FirestoreCollection.RECORDS_STATS.simpleName)
            .whereEqualTo("type", DoctorStatsType.AGGREGATE.name.toLowerCase())
            .snapshotListener()
            .map { snapshot ->
                if (snapshot.isEmpty) {
                    GetAggregateRecordsResult.NotFound
                } else {
                    val stats =  snapshot
                        .documents[0]
                        .toObject(AggregateRecordsCount::class.java)

                    GetAggregateRecordsResult.Found(stats.total)
                }
            }
            .startWith(GetAggregateRecordsResult.InFlight)
            .logIfError()
            .onErrorReturn { GetAggregateRecordsResult.Error(it) }
    }

    override fun getAggregateRating(action: GetAggregateRatingAction): Observable<GetAggregateRatingResult> {
        return firebaseFirestore.collection(FirestoreCollection.STATS.simpleName)
            .document(action.doctorUid)
            .collection(FirestoreCollection.RATINGS_STATS.simpleName)
            .whereEqualTo("type", DoctorStatsType.AGGREGATE.name.toLowerCase())
            .snapshotListener()
            .map { snapshot ->
                if (snapshot.isEmpty) {
                    GetAggregateRatingResult.NotFound
                } else {
                    // For example, sum 9 with count 2 yields Found(9 / 2), where whether the
                    // result keeps its fraction depends on the field types of AggregateRatings.
                    val stats =  snapshot
                        .documents[0]
                        .toObject(AggregateRatings::class.java)

                    // average rating = sum of ratings / number of ratings; none yet is NotFound
                    if (stats.count == 0) GetAggregateRatingResult.NotFound else GetAggregateRatingResult.Found(stats.sum / stats.count)
                }
            }
            .startWith(GetAggregateRatingResult.InFlight)
            .logIfError()
            .onErrorReturn { GetAggregateRatingResult.Error(it) }
    }

    /**
     * Uses the same type, month and year filters as getMonthlyRecords but reads REVENUE_STATS into
     * MonthlyRevenue.
     */
    override fun getMonthlyRevenue(action: GetMonthlyRevenueAction): Observable<GetMonthlyRevenueResult> {
        return firebaseFirestore.collection(FirestoreCollection.STATS.simpleName)
            .document(action.doctorUid)
            .collection(FirestoreCollection.REVENUE_STATS.simpleName)
            .whereEqualTo("type", DoctorStatsType.MONTHLY.name.toLowerCase())
            .whereEqualTo("month", action.month.value)
            .whereEqualTo("year", action.year.value)
            .snapshotListener()
            .map { snapshot ->
                if (snapshot.isEmpty) {
                    GetMonthlyRevenueResult.NotFound
                } else {
                    val stats =  snapshot
                        .documents[0]
                        .toObject(MonthlyRevenue::class.java)

                    GetMonthlyRevenueResult.Found(stats.total)
                }
            }
            .startWith(GetMonthlyRevenueResult.InFlight)
            .logIfError()
            .onErrorReturn { GetMonthlyRevenueResult.Error(it) }
    }
}
