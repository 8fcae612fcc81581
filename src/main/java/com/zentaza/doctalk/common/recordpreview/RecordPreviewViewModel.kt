/*
 * Turns record preview intents into screen states. results() keeps only GetRecordUiIntent, turns
 * each into a GetMedicalRecordAction for its record uid, and merges the repository's result
 * streams into one stream. reducer() then maps each result to a state, so the screen goes Loading,
 * then either the record preview or an error message.
 */
package com.zentaza.doctalk.common.recordpreview

import com.zentaza.doctalk.common.analytics.ErrorLogger
import com.zentaza.doctalk.common.core.BaseViewModel
import com.zentaza.doctalk.common.core.Result
import com.zentaza.doctalk.common.repos.medicalrecords.GetMedicalRecordAction
import com.zentaza.doctalk.common.repos.medicalrecords.GetMedicalRecordResult
import com.zentaza.doctalk.common.repos.medicalrecords.MedicalRecordRepository
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.functions.BiFunction

class RecordPreviewViewModel(
    internal val medicalRecordRepo: MedicalRecordRepository
) : BaseViewModel<RecordPreviewUiIntent, RecordPreviewUiState>() {
    companion object {
        /**
         * Used for both Error and NotFound results, so the user sees the same text whether the
         * read failed or the record does not exist.
         */
        private const val RECORD_PREVIEW_ERROR_MESSAGE = "Unable to show medical record."
    }

    override fun results(uiIntents: Observable<RecordPreviewUiIntent>): Observable<Result> =
            uiIntents.compose(getRecordPreviewResultTransformer())

    override fun initialState(): RecordPreviewUiState = RecordPreviewUiState.InitialState

    /**
     * The previous state is ignored, so each new state depends only on the latest result; for
     * example InFlight then Found gives Loading then ShowRecordPreview.
     */
    override fun reducer(): BiFunction<RecordPreviewUiState, Result, RecordPreviewUiState> =
            BiFunction { _, result ->
                when (result) {
                    is GetMedicalRecordResult.InFlight -> RecordPreviewUiState.Loading
                    is GetMedicalRecordResult.Found ->
                        RecordPreviewUiState.ShowRecordPreview(result.medicalRecord)
                    is GetMedicalRecordResult.Error ->
                        RecordPreviewUiState.Error(RECORD_PREVIEW_ERROR_MESSAGE)
                    is GetMedicalRecordResult.NotFound ->
                        RecordPreviewUiState.Error(RECORD_PREVIEW_ERROR_MESSAGE)
                    else -> {
                        // Any other Result subtype is logged as a crash before being thrown, so
                        // the report exists even though the throw ends the stream with an error.
                        ErrorLogger.client.logCrash(Throwable("Unknown result: $result"))
                        throw IllegalAccessException("Unknown result: $result")
                    }
                }
            }

    /**
     * flatMap keeps every earlier request running, so results for two quickly sent uids can
     * interleave and the last state shown is whichever result arrives last.
     */
    private fun getRecordPreviewResultTransformer()
            : ObservableTransformer<RecordPreviewUiIntent, Result> =
            ObservableTransformer { uiIntent ->
                uiIntent.ofType(RecordPreviewUiIntent.GetRecordUiIntent::class.java)
                        .map { GetMedicalRecordAction(it.medicalRecordUid) }
                        .flatMap(medicalRecordRepo::getMedicalRecord)
            }

}
