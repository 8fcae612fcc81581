/*
 * Turns payment-detail requests into screen states. Each GetPaymentDetails intent becomes a
 * repository lookup, and found payments are reshaped into one flat list in which each month header
 * is followed by that month's payment rows. The reducer ignores the previous state, so each state
 * depends only on the latest result.
 */
package com.zentaza.doctalk.app.doctor.paymentdetails

import com.zentaza.doctalk.app.doctor.repos.payments.GetPaymentsAction
import com.zentaza.doctalk.app.doctor.repos.payments.GetPaymentsResult
import com.zentaza.doctalk.app.doctor.repos.payments.PaymentsRepository
import com.zentaza.doctalk.common.analytics.ErrorLogger
import com.zentaza.doctalk.common.core.BaseViewModel
import com.zentaza.doctalk.common.core.Result
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.functions.BiFunction
import org.threeten.bp.Instant
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter

class PaymentDetailsViewModel(
    private val paymentsRepository: PaymentsRepository
) : BaseViewModel<PaymentDetailsUiIntent, PaymentDetailsUiState>() {

    companion object {
        /**
         * Put in front of every formatted amount, both month totals and single payments.
         */
        const val RUPEE_SYMBOL_CODE = "₹"
        private const val PAYMENT_DATE_FORMAT = "MMM dd, yyyy"
        private const val MONTH_DATE_FORMAT = "MMM, yyyy"
    }

    /**
     * Only GetPaymentDetails intents produce results, because the transformer drops every other
     * intent type.
     */
    override fun results(uiIntents: Observable<PaymentDetailsUiIntent>): Observable<Result> {
        return uiIntents
            .compose(getPaymentDetailsResultTransformer())
    }

    override fun initialState(): PaymentDetailsUiState {
        return PaymentDetailsUiState.InitialState
    }

    override fun reducer(): BiFunction<PaymentDetailsUiState, Result, PaymentDetailsUiState> {
        // Any result not matched below is logged as a crash and then thrown from the reducer.
        return BiFunction { _, result ->
            when (result) {
                is GetPaymentsResult.InFlight -> PaymentDetailsUiState.Loading
                is GetPaymentsResult.Error -> PaymentDetailsUiState.Error(result.throwable.message)
                is TransformedPayments -> PaymentDetailsUiState.ShowPaymentDetails(result.uiModels)
                is GetPaymentsResult.NotFound -> PaymentDetailsUiState.Empty
                else -> {
                    ErrorLogger.client.logCrash(Throwable("Unknown result: $result"))
                    throw IllegalAccessException("Unknown result: $result")
                }
            }
        }
    }

    private fun getPaymentDetailsResultTransformer():
            ObservableTransformer<PaymentDetailsUiIntent, Result> {
        return ObservableTransformer { uiIntent ->
            uiIntent
                .ofType(PaymentDetailsUiIntent.GetPaymentDetails::class.java)
                .map {
                    GetPaymentsAction(it.doctorUid)
                }
                .flatMap {
                    paymentsRepository.getPaymentDetails(it)
                }
                .map {
                    // Only Found results are converted, and any other result passes through
                    // unchanged to the reducer.
                    if (it is GetPaymentsResult.Found) TransformedPayments(transform(it)) else it
                }
        }
    }

    /**
     * Sorts payments newest first and buckets them by the local calendar month of paidOn, then
     * emits each month's header followed by its payments.
     */
    private fun transform(result: GetPaymentsResult.Found): List<Any> {
        val uiModels = mutableListOf<Any>()

        result.payments
            .asSequence()
            .sortedByDescending { it.paidOn }
            .groupBy {
                // Truncates to midnight on the first of the month in the device time zone, so
                // every payment in that month shares one key; for example, 15 Mar 14:30 maps to 1
                // Mar 00:00.
                LocalDateTime.ofInstant(
                    Instant.ofEpochMilli(it.paidOn), ZoneId.systemDefault()
                ).withDayOfMonth(1)
                    .withHour(0)
                    .withMinute(0)
                    .withSecond(0)
                    .withNano(0)
            }
            // Newest month first
            .toSortedMap(
                Comparator<LocalDateTime> { o1, o2 ->
                    when {
                        // This reverses the natural order: a later month compares as smaller, so
                        // it sorts before earlier ones.
                        o1 > o2 -> -1
                        o1 < o2 -> 1
                        else -> 0
                    }
                }
            )
            .forEach {
                val monthDateFormatter =
                    DateTimeFormatter.ofPattern(MONTH_DATE_FORMAT)

                val month = it.key.format(monthDateFormatter)
                // Sums amountPaid starting from 0; for example, payments of 500 and 300 give a
                // header total of ₹800.
                val total = it.value.fold(0) { sum, payment -> sum + payment.amountPaid }

                uiModels.add(
                    MonthUiModel(
                        month,
                        "$RUPEE_SYMBOL_CODE$total"
                    )
                )

                // Within a month the rows keep the newest-first order from the earlier sort,
                // because groupBy preserves encounter order.
                val paymentModels = it.value
                    .map { paymentDataModel ->
                        val paymentDateFormatter =
                            DateTimeFormatter.ofPattern(PAYMENT_DATE_FORMAT)

                        // Each row's date uses the same device time zone as the grouping, so it
                        // falls in the same month as its header.
                        PaymentUiModel(
                            date = LocalDateTime.ofInstant(
                                Instant.ofEpochMilli(paymentDataModel.paidOn), ZoneId.systemDefault()
                            )
                                .format(paymentDateFormatter),
                            payeeName = paymentDataModel.patientName,
                            paidAmount = "$RUPEE_SYMBOL_CODE${paymentDataModel.amountPaid}"
                        )
                    }

                uiModels.addAll(paymentModels)
            }

        // Empty when there are no payments.
        return uiModels
    }
}
