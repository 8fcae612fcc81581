/*
 * Turns GetMedicalRecords intents into screen states for the medical records list. results maps
 * each intent to a repository action and listens for record results. It converts Found results
 * into display models with formatted date and time labels. reducer then maps each result to a
 * MedicalRecordsUiState, and initialState supplies the state used before any result arrives.
 */
package com.zentaza.doctalk.common.medicalrecords

import com.zentaza.doctalk.common.analytics.ErrorLogger
import com.zentaza.doctalk.common.core.BaseViewModel
import com.zentaza.doctalk.common.core.Result
import com.zentaza.doctalk.common.repos.medicalrecords.GetMedicalRecordsAction
import com.zentaza.doctalk.common.repos.medicalrecords.GetMedicalRecordsResult
import com.zentaza.doctalk.common.repos.medicalrecords.MedicalRecordRepository
import com.zentaza.doctalk.common.repos.medicalrecords.MedicalRecordShallowDataModel

import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.functions.BiFunction

import org.threeten.bp.DateTimeUtils
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter

class MedicalRecordsViewModel(private val medicalRecordRepo: MedicalRecordRepository) :
    BaseViewModel<MedicalRecordsUiIntent, MedicalRecordsUiState>() {

    companion object {
        /**
         * This fixed text goes into every Error state. No detail from the repository's error
         * result is passed through.
         */
        const val MEDICAL_RECORDS_ERROR_MSG = "Unable to load medical records. Please try again later."
    }

    override fun results(uiIntents: Observable<MedicalRecordsUiIntent>): Observable<Result> {
        return uiIntents.compose(getMedicalRecordsObservable())
    }

    override fun initialState(): MedicalRecordsUiState.InitialState {
        return MedicalRecordsUiState.InitialState
    }

    override fun reducer(): BiFunction<MedicalRecordsUiState, Result, MedicalRecordsUiState> {
        // The previous state is ignored and each result alone decides the new state, so a later
        // InFlight replaces a shown list with Loading.
        return BiFunction { _, result ->
            when (result) {
                is GetMedicalRecordsResult.InFlight -> MedicalRecordsUiState.Loading
                is GetMedicalRecordsResult.NotFound -> MedicalRecordsUiState.Empty
                is GetMedicalRecordsResult.Error -> MedicalRecordsUiState.Error(MEDICAL_RECORDS_ERROR_MSG)
                is TransformedMedicalRecords -> MedicalRecordsUiState.ShowMedicalRecords(result.uiModels)
                else -> {
                    // Any Result type other than the four handled above is logged as a crash and
                    // then thrown as IllegalAccessException.
                    ErrorLogger.client.logCrash(Throwable("Unknown result: $result"))
                    throw IllegalAccessException("Unknown result: $result")
                }
            }
        }
    }

    private fun getMedicalRecordsObservable(): ObservableTransformer<MedicalRecordsUiIntent, Result> {
        // ofType drops every intent except GetMedicalRecords. flatMap keeps each listen it starts
        // and merges all their results into one stream.
        return ObservableTransformer { uiIntent: Observable<MedicalRecordsUiIntent> ->
            uiIntent.ofType(MedicalRecordsUiIntent.GetMedicalRecords::class.java)
                .map { GetMedicalRecordsAction(it.patientUid, it.doctorUid) }
                .flatMap { medicalRecordRepo.listenToMedicalRecords(it) }
                .map {
                    // Only Found carries raw records. It is replaced by TransformedMedicalRecords
                    // so the reducer gets display-ready models, and any other result passes
                    // through unchanged.
                    return@map if (it is GetMedicalRecordsResult.Found) {
                        toTransformedMedicalRecords(it.medicalRecords)
                    } else {
                        it
                    }
                }
        }
    }

    /**
     * Keeps the input order. An empty list gives TransformedMedicalRecords with no models, which
     * the reducer shows as ShowMedicalRecords rather than Empty.
     */
    internal fun toTransformedMedicalRecords(shallowModels: List<MedicalRecordShallowDataModel>):
        TransformedMedicalRecords {
        val uiModels = shallowModels.map { toMedicalRecordUiModel(it) }
        return TransformedMedicalRecords(uiModels)
    }

    private fun toMedicalRecordUiModel(shallowDataModel: MedicalRecordShallowDataModel):
        MedicalRecordUiModel {
        // Both formatters are built anew for each record and use the default locale, so month
        // names and AM/PM text follow the device.
        val dateFormatter = DateTimeFormatter.ofPattern("MMM dd, yyyy")
        val timeFormatter = DateTimeFormatter.ofPattern("hh:mm a")

        val createdAtEpoch = DateTimeUtils.toInstant(shallowDataModel.createdAt)
        // The stored instant is shown in the device's time zone, so the same record can get
        // different labels on devices set to different zones.
        val consultationDate = LocalDateTime.ofInstant(createdAtEpoch, ZoneId.systemDefault())

        val dateLabel = consultationDate.format(dateFormatter)
        // Example: a record created at 14:05 local time gets timeLabel 02:05 PM, since hh is the
        // 12-hour clock padded to two digits; dd likewise pads day 3 to 03 in dateLabel.
        val timeLabel = consultationDate.toLocalTime().format(timeFormatter)
        // Arguments are positional, so their order must match MedicalRecordUiModel's constructor
        // parameters exactly.
        return MedicalRecordUiModel(
            shallowDataModel.id,
            shallowDataModel.patientUid,
            shallowDataModel.doctorUid,
            shallowDataModel.followUpDate,
            shallowDataModel.medicalRecordCharge,
            shallowDataModel.referredTo,
            shallowDataModel.suggestedDocTalkPlanDuration,
            dateLabel,
            timeLabel,
            shallowDataModel.isDeleted
        )
    }
}
