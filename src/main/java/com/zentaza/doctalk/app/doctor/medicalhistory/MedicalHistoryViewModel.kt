/*
 * Turns GetMedicalHistory intents into screen states for one patient's medical history. Each
 * intent's patient uid goes to the profile repository. A found profile is mapped into a
 * TransformedMedicalHistory of display strings, while in-flight, not-found and error results pass
 * through unchanged. The reducer then maps every result to a state on its own, ignoring the
 * previous state, so the latest result alone decides what the screen shows.
 */
package com.zentaza.doctalk.app.doctor.medicalhistory

import com.zentaza.doctalk.common.analytics.ErrorLogger
import com.zentaza.doctalk.common.core.BaseViewModel
import com.zentaza.doctalk.common.core.Result
import com.zentaza.doctalk.common.models.PatientProfile
import com.zentaza.doctalk.common.repos.patientprofiles.GetPatientProfileAction
import com.zentaza.doctalk.common.repos.patientprofiles.GetPatientProfileResult
import com.zentaza.doctalk.common.repos.patientprofiles.PatientProfileRepository
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.functions.BiFunction

class MedicalHistoryViewModel(
        private val patientRepository: PatientProfileRepository
) : BaseViewModel<MedicalHistoryUiIntent, MedicalHistoryUiState>() {

    companion object {
        const val MEDICAL_HISTORY_NOT_FOUND_MSG = "No medical history found for this patient."
    }

    override fun initialState(): MedicalHistoryUiState = MedicalHistoryUiState.InitialState

    override fun reducer(): BiFunction<MedicalHistoryUiState, Result, MedicalHistoryUiState> {
        // The previous state is discarded and each result maps straight to a state. A result type
        // not listed here is first logged to the crash logger and then thrown, which ends the
        // results stream with an error.
        return BiFunction { _, result ->
            when (result) {
                is GetPatientProfileResult.InFlight -> MedicalHistoryUiState.Loading
                is GetPatientProfileResult.NotFound -> MedicalHistoryUiState.Empty(MEDICAL_HISTORY_NOT_FOUND_MSG)
                is GetPatientProfileResult.Error -> MedicalHistoryUiState.Error(result.throwable.message)
                is TransformedMedicalHistory -> MedicalHistoryUiState.ShowMedicalHistory(result.uiModel)
                else -> {
                    ErrorLogger.client.logCrash(Throwable("Unknown result: $result"))
                    throw IllegalAccessException("Unknown result: $result")
                }
            }
        }
    }

    override fun results(uiIntents: Observable<MedicalHistoryUiIntent>): Observable<Result> {
        return uiIntents.compose(getMedicalHistoryTransformer())
    }

    private fun getMedicalHistoryTransformer(): ObservableTransformer<MedicalHistoryUiIntent, Result> {
        // flatMap keeps every earlier request subscribed, so GetMedicalHistory intents for two
        // patients both keep emitting into the same stream, interleaved as they arrive.
        return ObservableTransformer { uiIntent ->
            uiIntent.ofType(MedicalHistoryUiIntent.GetMedicalHistory::class.java)
                    .flatMap { patientRepository.getPatientProfile(GetPatientProfileAction(it.patientUid)) }
                    .map {
                        // Only Found is converted here; InFlight, NotFound and Error reach the
                        // reducer as the repository emitted them, which is why the reducer names
                        // those repository types directly.
                        if (it is GetPatientProfileResult.Found) toTransformedMedicalHistory(it.patientProfile) else it
                    }
        }
    }

    /**
     * Missing values become empty strings, which the screen shows as unavailable.
     */
    private fun toTransformedMedicalHistory(profile: PatientProfile) = TransformedMedicalHistory(
            MedicalHistoryUiModel(
                    profile.age?.toString() ?: "",
                    profile.gender ?: "",
                    profile.caseNumber ?: "",
                    profile.allergies ?: "",
                    profile.healthHistory ?: ""
            )
    )
}
