/*
 * Turns a doctor's request for dashboard stats into a stream of UI states. A GetDoctorStats intent
 * starts a listener on the doctor's feature opt-ins. Each opt-in answer decides which stat streams
 * to load from the profile, stats and reviews repositories. A combiner merges the latest values of
 * those streams into one TransformedDataResult. The reducer then maps that result, or an opt-in
 * result passed through unchanged, to Loading, Error or ShowStats. A newer intent or a newer
 * opt-in value drops the streams started for the previous one, so only the current doctor and
 * opt-in set feed the state.
 */
package com.zentaza.doctalk.app.doctor.dashboard

import com.zentaza.doctalk.app.doctor.repos.doctorReviews.DoctorReviewsRepository
import com.zentaza.doctalk.app.doctor.repos.doctorReviews.GetLatestThreeReviewsAction
import com.zentaza.doctalk.app.doctor.repos.doctorReviews.GetLatestThreeReviewsResult
import com.zentaza.doctalk.app.doctor.repos.doctorstats.DoctorStatsRepository
import com.zentaza.doctalk.app.doctor.repos.doctorstats.GetAggregateRatingAction
import com.zentaza.doctalk.app.doctor.repos.doctorstats.GetAggregateRatingResult
import com.zentaza.doctalk.app.doctor.repos.doctorstats.GetAggregateRecordsAction
import com.zentaza.doctalk.app.doctor.repos.doctorstats.GetAggregateRecordsResult
import com.zentaza.doctalk.app.doctor.repos.doctorstats.GetAggregateRevenueAction
import com.zentaza.doctalk.app.doctor.repos.doctorstats.GetAggregateRevenueResult
import com.zentaza.doctalk.app.doctor.repos.doctorstats.GetMonthlyRecordsAction
import com.zentaza.doctalk.app.doctor.repos.doctorstats.GetMonthlyRecordsResult
import com.zentaza.doctalk.app.doctor.repos.doctorstats.GetMonthlyRevenueAction
import com.zentaza.doctalk.app.doctor.repos.doctorstats.GetMonthlyRevenueResult
import com.zentaza.doctalk.common.core.BaseViewModel
import com.zentaza.doctalk.common.core.Result
import com.zentaza.doctalk.common.repos.doctorFeatureOptIn.DoctorFeatureOptInRepository
import com.zentaza.doctalk.common.repos.doctorFeatureOptIn.FeatureOptInDataModel
import com.zentaza.doctalk.common.repos.doctorFeatureOptIn.GetFeatureOptInAction
import com.zentaza.doctalk.common.repos.doctorFeatureOptIn.GetFeatureOptInResult
import com.zentaza.doctalk.common.repos.doctorFeatureOptIn.feedback
import com.zentaza.doctalk.common.repos.doctorprofiles.DoctorProfileRepository
import com.zentaza.doctalk.common.repos.doctorprofiles.GetDoctorProfileAction
import com.zentaza.doctalk.common.repos.doctorprofiles.GetDoctorProfileResult

import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function5
import io.reactivex.functions.Function7

import org.threeten.bp.LocalDate
import org.threeten.bp.Year

/**
 * Needs its four repositories at construction. featureOptInRepo is internal rather than private,
 * so other code in the same module can reach it directly.
 */
class DoctorDashboardViewModel(
    internal val featureOptInRepo: DoctorFeatureOptInRepository,
    private val doctorProfileRepo: DoctorProfileRepository,
    private val statsRepo: DoctorStatsRepository,
    private val doctorReviewsRepo: DoctorReviewsRepository
) : BaseViewModel<DashboardUiIntent, DashboardUiState>() {

    /**
     * Before any result arrives the state is InitialState; only results from a GetDoctorStats
     * intent move it on.
     */
    override fun initialState(): DashboardUiState = DashboardUiState.InitialState

    /**
     * Intents other than GetDoctorStats are dropped by the ofType filter in the transformer, so
     * they never produce a result.
     */
    override fun results(uiIntents: Observable<DashboardUiIntent>): Observable<Result> {
        return uiIntents.compose(getDoctorStatsTransformer())
    }

    override fun reducer(): BiFunction<DashboardUiState, Result, DashboardUiState> {
        // The previous state is ignored, and each result alone decides the next state. Found and
        // NotFound opt-in results are turned into stats streams upstream, so what arrives here is
        // the opt-in results passed through by onGettingFeatureOptInResult and
        // TransformedDataResult values; anything else throws IllegalArgumentException. Opt-in
        // errors show the fixed DASHBOARD_ERROR_MSG, while stats errors show the message carried
        // in the result.
        return BiFunction { _, result ->
            when (result) {
                is GetFeatureOptInResult.InFlight, is TransformedDataResult.InFlight -> DashboardUiState.Loading
                is GetFeatureOptInResult.Error -> DashboardUiState.Error(DASHBOARD_ERROR_MSG)
                is TransformedDataResult.Error -> DashboardUiState.Error(result.message)
                is TransformedDataResult.Data -> DashboardUiState.ShowStats(createUiModels(result))
                else -> throw IllegalArgumentException("Unknown result $result")
            }
        }
    }

    private fun getDoctorStatsTransformer():
            ObservableTransformer<DashboardUiIntent, Result> {
        // The outer switchMap disposes the previous doctor's pipeline when a new GetDoctorStats
        // arrives. Observable.just with flatMap only wraps the single action so it can be handed
        // to listenFeatureOptIn. The inner switchMap restarts the stats fetch each time the opt-in
        // listener emits, so changing a feature flag swaps the combined stream for one that
        // matches the new flags.
        return ObservableTransformer { uiIntent ->
            uiIntent.ofType(DashboardUiIntent.GetDoctorStats::class.java)
                .map { it.doctorUid }
                .switchMap { doctorUid ->
                    Observable.just(GetFeatureOptInAction(doctorUid))
                        .flatMap { featureOptInRepo.listenFeatureOptIn(it) }
                        .switchMap { onGettingFeatureOptInResult(it, doctorUid) }
                }
        }
    }

    // passes the opt-in result through, or fetches the stats once the opt-ins are known
    internal fun onGettingFeatureOptInResult(
        optInResult: GetFeatureOptInResult, doctorUid: String
    ): Observable<out Result> {
        return if (optInResult is GetFeatureOptInResult.Found) {

            val optIn = optInResult.featureOptIn
            // With all three features on, this must go to fetchAllData. fetchDataConditionally
            // would match its second branch and leave the rating stats out.
            if (optIn.emr && optIn.chat && optIn.feedback) {
                fetchAllData(doctorUid)
            } else {
                fetchDataConditionally(doctorUid, optIn)
            }

        } else if (optInResult is GetFeatureOptInResult.NotFound) {
            // With no opt-in record stored, every section is fetched, the same as when all three
            // features are on.
            fetchAllData(doctorUid)
        } else { // in-flight or error
            // The opt-in result itself is emitted so the reducer can show Loading or the fixed
            // error message.
            Observable.just(optInResult)
        }
    }

    // fetch all data and combine to form transform result
    private fun fetchAllData(doctorUid: String): Observable<TransformedDataResult> {

        // The month and year are read once, when the streams are built. The monthly queries keep
        // using that month until a new opt-in value or a new intent rebuilds them.
        val thisMonth = LocalDate.now().month
        val thisYear = Year.now()

        val doctorProfileObservable = doctorProfileRepo.getDoctorProfile(GetDoctorProfileAction(doctorUid))
        val avgRatingObservable = statsRepo.getAggregateRating(GetAggregateRatingAction(doctorUid))
        val totalRevenueObservable = statsRepo.getAggregateRevenue(GetAggregateRevenueAction(doctorUid))
        val monthlyRevenueObservable = statsRepo.getMonthlyRevenue(GetMonthlyRevenueAction(doctorUid, thisMonth, thisYear))
        val totalRecordsObservable = statsRepo.getAggregateRecords(GetAggregateRecordsAction(doctorUid))
        val monthlyRecordsObservable = statsRepo.getMonthlyRecords(GetMonthlyRecordsAction(doctorUid, thisMonth, thisYear))
        val ratingsObservable = doctorReviewsRepo.getLatestThreeReviews(GetLatestThreeReviewsAction(doctorUid))

        // combineLatest emits nothing until each of the seven sources has emitted once, then
        // re-runs allDataCombiner on every later emission from any source. The source order here
        // must match the combiner's parameter order: rating, records, revenue, monthly records,
        // monthly revenue, reviews, profile.
        return Observable.combineLatest(
            avgRatingObservable, totalRecordsObservable, totalRevenueObservable,
            monthlyRecordsObservable, monthlyRevenueObservable, ratingsObservable,
            doctorProfileObservable, allDataCombiner(doctorUid)
        )

    }

    /**
     * Builds the stream for a doctor whose opt-ins are found but not all on. The profile, monthly
     * revenue, monthly records and reviews are requested whatever the flags are; only the
     * aggregate rating and aggregate records depend on them. For example, chat off, EMR on and
     * feedback off lands in the last branch with the aggregate rating replaced by a single
     * NotFound. Chat off with EMR off also lands there, with the aggregate records replaced
     * instead.
     */
    private fun fetchDataConditionally(
        doctorUid: String, featureOptIn: FeatureOptInDataModel
    ): Observable<TransformedDataResult> {

        val thisMonth = LocalDate.now().month
        val thisYear = Year.now()

        val doctorProfileObservable = doctorProfileRepo.getDoctorProfile(GetDoctorProfileAction(doctorUid))
        // A feature the doctor has not opted into reads as NotFound, so its row is left out.
        val aggregateRatingObservable = if (featureOptIn.feedback) statsRepo.getAggregateRating(GetAggregateRatingAction(doctorUid)) else Observable.just<GetAggregateRatingResult>(GetAggregateRatingResult.NotFound)
        val aggregateRevenueObservable = statsRepo.getAggregateRevenue(GetAggregateRevenueAction(doctorUid))
        val monthlyRevenueObservable = statsRepo.getMonthlyRevenue(GetMonthlyRevenueAction(doctorUid, thisMonth, thisYear))
        val aggregateRecordsObservable = if (featureOptIn.emr) statsRepo.getAggregateRecords(GetAggregateRecordsAction(doctorUid)) else Observable.just<GetAggregateRecordsResult>(GetAggregateRecordsResult.NotFound)
        val monthlyRecordsObservable = statsRepo.getMonthlyRecords(GetMonthlyRecordsAction(doctorUid, thisMonth, thisYear))
        val ratingsObservable = doctorReviewsRepo.getLatestThreeReviews(GetLatestThreeReviewsAction(doctorUid))

        // Chat on, EMR off, so the record fields are left null.
        return if (featureOptIn.chat && !featureOptIn.emr) {
            Observable.combineLatest(
                doctorProfileObservable, aggregateRatingObservable, aggregateRevenueObservable,
                monthlyRevenueObservable, ratingsObservable, ratingAndChatCombiner(doctorUid)
            )
        } else if (featureOptIn.chat && featureOptIn.emr) {
            // Reaching this branch means feedback is off, since the all-on case never calls this
            // method. Neither rating stream is passed, so only the profile, revenue and records
            // feed the combiner.
            Observable.combineLatest(
                doctorProfileObservable, aggregateRevenueObservable, monthlyRevenueObservable,
                aggregateRecordsObservable, monthlyRecordsObservable, chatAndEmrCombiner(doctorUid)
            )
        } else {
            // Chat off, so the revenue fields are left null.
            Observable.combineLatest(
                doctorProfileObservable, aggregateRatingObservable, aggregateRecordsObservable,
                monthlyRecordsObservable, ratingsObservable, emrAndRatingCombiner(doctorUid)
            )
        }

    }

    /**
     * An error outranks everything: one failing source among the seven turns the whole emission
     * into Error. InFlight is emitted only while all seven sources are InFlight. Once any one has
     * moved on, Data is built by applying the getters to each source's current value, even if
     * others are still loading. For example, a found profile with the other six still in flight
     * yields Data rather than InFlight.
     */
    private fun allDataCombiner(
        doctorUid: String
    ): Function7<
        GetAggregateRatingResult, GetAggregateRecordsResult, GetAggregateRevenueResult,
        GetMonthlyRecordsResult, GetMonthlyRevenueResult, GetLatestThreeReviewsResult,
        GetDoctorProfileResult, TransformedDataResult> = Function7 { rating, records, revenue,
                                                              monthlyRecords, monthlyRevenue, latestThreeRatings,
                                                              doctorProfile ->

        if (rating.isError() || records.isError() || revenue.isError() ||
            monthlyRecords.isError() || monthlyRevenue.isError() || latestThreeRatings.isError() ||
            doctorProfile.isError()
        ) {
            TransformedDataResult.Error(DASHBOARD_ERROR_MSG)

        } else if (rating.isInFlight() && records.isInFlight() &&
            revenue.isInFlight() && monthlyRecords.isInFlight() &&
            monthlyRevenue.isInFlight() && latestThreeRatings.isInFlight() &&
            doctorProfile.isInFlight()
        ) {
            TransformedDataResult.InFlight

        } else {
            TransformedDataResult.Data(
                doctorUid = doctorUid,
                avgRating = getAvgRating(rating),
                totalRecordsCount = getTotalRecords(records),
                totalRevenue = getTotalRevenue(revenue),
                monthlyRevenue = getMonthlyRevenue(monthlyRevenue),
                monthlyRecordsCount = getMonthlyRecords(monthlyRecords),
                welcomeMessage = getWelcomeMessage(doctorProfile),
                ratings = getLatestRatings(latestThreeRatings)
            )
        }

    }

    /**
     * Used when chat and EMR are on but feedback is off. The rating streams are not subscribed, so
     * avgRating and ratings are fixed to null, and the error and in-flight checks cover only the
     * five streams given.
     */
    private fun chatAndEmrCombiner(
        doctorUid: String
    ): Function5< // feedback optedOut
        GetDoctorProfileResult, GetAggregateRevenueResult, GetMonthlyRevenueResult,
        GetAggregateRecordsResult, GetMonthlyRecordsResult,
        TransformedDataResult>  = Function5 { doctorProfile, revenue, monthlyRevenue,
                                    records, monthlyRecords ->

        if (doctorProfile.isError() || revenue.isError() || monthlyRevenue.isError()
            || records.isError() || monthlyRecords.isError()) {

            TransformedDataResult.Error(DASHBOARD_ERROR_MSG)

        } else if (doctorProfile.isInFlight() && revenue.isInFlight() &&
            monthlyRevenue.isInFlight() && records.isInFlight() &&
            monthlyRecords.isInFlight()
        ) {
            TransformedDataResult.InFlight

        } else {

            TransformedDataResult.Data(
                doctorUid = doctorUid,
                avgRating = null,
                totalRecordsCount = getTotalRecords(records),
                totalRevenue = getTotalRevenue(revenue),
                monthlyRevenue = getMonthlyRevenue(monthlyRevenue),
                monthlyRecordsCount = getMonthlyRecords(monthlyRecords),
                welcomeMessage = getWelcomeMessage(doctorProfile),
                ratings = null
            )

        }

    }

    /**
     * Used when chat is on and EMR is off, so both record counts are null. If feedback is also
     * off, the rating input is the constant NotFound built in fetchDataConditionally. That value
     * is neither an error nor in flight, so it never blocks Data.
     */
    private fun ratingAndChatCombiner(
        doctorUid: String
    ): Function5< // emr optedOut
        GetDoctorProfileResult, GetAggregateRatingResult, GetAggregateRevenueResult,
        GetMonthlyRevenueResult, GetLatestThreeReviewsResult,
        TransformedDataResult>  = Function5 { doctorProfile, rating, aggregateRevenue,
                                    monthlyRevenue,latestThreeRatings ->

        if (doctorProfile.isError() || rating.isError() || aggregateRevenue.isError() ||
            monthlyRevenue.isError() || latestThreeRatings.isError()) {

            TransformedDataResult.Error(DASHBOARD_ERROR_MSG)

        } else if (doctorProfile.isInFlight() && rating.isInFlight() && aggregateRevenue.isInFlight()
            && monthlyRevenue.isInFlight() && latestThreeRatings.isInFlight()
        ) {

            TransformedDataResult.InFlight

        } else {

            TransformedDataResult.Data(
                doctorUid = doctorUid,
                avgRating = getAvgRating(rating),
                totalRecordsCount = null,
                totalRevenue = getTotalRevenue(aggregateRevenue),
                monthlyRevenue = getMonthlyRevenue(monthlyRevenue),
                monthlyRecordsCount = null,
                welcomeMessage = getWelcomeMessage(doctorProfile),
                ratings = getLatestRatings(latestThreeRatings)
            )

        }

    }

    /**
     * Used whenever chat is off, whatever the EMR and feedback flags are, so both revenue fields
     * are null. The rating or records input may be the constant NotFound from
     * fetchDataConditionally. Any such input counts as neither error nor in flight, so an
     * all-InFlight result cannot occur then.
     */
    private fun emrAndRatingCombiner(
        doctorUid: String
    ): Function5< // chat optedOut
        GetDoctorProfileResult, GetAggregateRatingResult, GetAggregateRecordsResult,
        GetMonthlyRecordsResult, GetLatestThreeReviewsResult,
        TransformedDataResult>  = Function5 { doctorProfile, rating, records, monthlyRecords,
                                    latestThreeRatings ->

        if (doctorProfile.isError() || rating.isError() || records.isError()
            || monthlyRecords.isError() || latestThreeRatings.isError()) {

            TransformedDataResult.Error(DASHBOARD_ERROR_MSG)

        } else if (doctorProfile.isInFlight() && rating.isInFlight() && records.isInFlight()
            && monthlyRecords.isInFlight() && latestThreeRatings.isInFlight()
        ) {

            TransformedDataResult.InFlight

        } else {

            TransformedDataResult.Data(
                doctorUid = doctorUid,
                avgRating = getAvgRating(rating),
                totalRecordsCount = getTotalRecords(records),
                totalRevenue = null,
                monthlyRevenue = null,
                monthlyRecordsCount = getMonthlyRecords(monthlyRecords),
                welcomeMessage = getWelcomeMessage(doctorProfile),
                ratings = getLatestRatings(latestThreeRatings)
            )

        }

    }

    /**
     * Each result family is its own type, so isError and isInFlight need one overload per type.
     * Kotlin picks the overload from the receiver's static type, which lets the combiners call the
     * same names on every argument.
     */
    private fun GetDoctorProfileResult.isError() = this is GetDoctorProfileResult.Error

    private fun GetAggregateRatingResult.isError() = this is GetAggregateRatingResult.Error

    private fun GetAggregateRevenueResult.isError() = this is GetAggregateRevenueResult.Error

    private fun GetAggregateRecordsResult.isError() = this is GetAggregateRecordsResult.Error

    private fun GetMonthlyRecordsResult.isError() = this is GetMonthlyRecordsResult.Error

    private fun GetMonthlyRevenueResult.isError() = this is GetMonthlyRevenueResult.Error

    private fun GetLatestThreeReviewsResult.isError() = this is GetLatestThreeReviewsResult.Error

    private fun GetDoctorProfileResult.isInFlight() = this is GetDoctorProfileResult.InFlight

    private fun GetAggregateRatingResult.isInFlight() = this is GetAggregateRatingResult.InFlight

    private fun GetAggregateRevenueResult.isInFlight() = this is GetAggregateRevenueResult.InFlight

    private fun GetAggregateRecordsResult.isInFlight() = this is GetAggregateRecordsResult.InFlight

    private fun GetMonthlyRecordsResult.isInFlight() = this is GetMonthlyRecordsResult.InFlight

    private fun GetMonthlyRevenueResult.isInFlight() = this is GetMonthlyRevenueResult.InFlight

    private fun GetLatestThreeReviewsResult.isInFlight() = this is GetLatestThreeReviewsResult.InFlight

    companion object {
        /**
         * Shown for an opt-in error and for any failed source in a combiner, so the UI cannot tell
         * which stream failed.
         */
        const val DASHBOARD_ERROR_MSG = "Unable to get your complete stats. Data might be stale."
    }

}
