/*
 * Turns screen intents for viewing and editing a doctor's emergency number into screen states. The
 * results method splits the intent stream between two transformers. One loads the stored number
 * from the repository. The other checks the number's length before sending an update. Their Result
 * streams are merged, and the reducer maps each Result to a state. The state is Loading until the
 * first result arrives.
 */
package com.zentaza.doctalk.app.doctor.emergencycall

import com.zentaza.doctalk.common.analytics.ErrorLogger
import com.zentaza.doctalk.common.core.BaseViewModel
import com.zentaza.doctalk.common.core.Result
import com.zentaza.doctalk.common.repos.doctorprofiles.DoctorProfileRepository
import com.zentaza.doctalk.common.repos.doctorprofiles.GetEmergencyNumberAction
import com.zentaza.doctalk.common.repos.doctorprofiles.GetEmergencyNumberResult
import com.zentaza.doctalk.common.repos.doctorprofiles.UpdateEmergencyNumberAction
import com.zentaza.doctalk.common.repos.doctorprofiles.UpdateEmergencyNumberResult
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.functions.BiFunction

class EmergencyNumberViewModel(
    private val doctorProfileRepo: DoctorProfileRepository
) : BaseViewModel<EmergencyNumberUiIntent, EmergencyNumberUiState>() {

    /**
     * Each composed branch subscribes to uiIntents on its own and keeps only its own intent type,
     * so any one intent is handled by at most one branch.
     */
    override fun results(uiIntents: Observable<EmergencyNumberUiIntent>): Observable<Result> {
        return Observable.merge(
            uiIntents.compose(getEmergencyNumberTransformer()),
            uiIntents.compose(updateEmergencyNumberTransformer())
        )
    }

    override fun initialState(): EmergencyNumberUiState {
        return EmergencyNumberUiState.Loading
    }

    /**
     * The previous state is ignored, so each Result alone decides the next state. An update's
     * InFlight maps back to Loading, while a load has no in-flight case here.
     */
    override fun reducer(): BiFunction<EmergencyNumberUiState, Result, EmergencyNumberUiState> {
        return BiFunction { _, result ->
            when (result) {
                is GetEmergencyNumberResult.Success -> EmergencyNumberUiState.GetNumberSuccess(result.number)
                is GetEmergencyNumberResult.Error -> EmergencyNumberUiState.GetNumberError(result.message)
                is UpdateEmergencyNumberResult.InFlight -> EmergencyNumberUiState.Loading
                is UpdateEmergencyNumberResult.Success -> EmergencyNumberUiState.UpdateNumberSuccess
                is UpdateEmergencyNumberResult.Error -> EmergencyNumberUiState.UpdateNumberError(result.message)
                is UpdateEmergencyNumberResult.ValidationError -> EmergencyNumberUiState.UpdateNumberValidationError(
                    result.message
                )
                else -> {
                    // Any Result subtype not listed above is logged and then thrown, so a new
                    // Result class needs its own branch here.
                    ErrorLogger.client.logCrash(Throwable("Unknown result: $result"))
                    throw IllegalAccessException("Unknown result: $result")
                }
            }
        }
    }

    /**
     * Converts [EmergencyNumberUiIntent.GetEmergencyNumber]s into [GetEmergencyNumberResult]s.
     */
    private fun getEmergencyNumberTransformer(): ObservableTransformer<EmergencyNumberUiIntent, Result> {
        // Because flatMap is used, overlapping load requests run at the same time and their
        // results can arrive in any order.
        return ObservableTransformer<EmergencyNumberUiIntent, Result> { uiIntent ->
            uiIntent.ofType(EmergencyNumberUiIntent.GetEmergencyNumber::class.java)
                .map { GetEmergencyNumberAction(doctorUid = it.doctorUid) }
                .flatMap<Result> { action ->
                    doctorProfileRepo.getEmergencyNumber(action)
                }
        }
    }

    /**
     * Converts [EmergencyNumberUiIntent.UpdateEmergencyNumber]s into [UpdateEmergencyNumberResult]s.
     */
    private fun updateEmergencyNumberTransformer(): ObservableTransformer<EmergencyNumberUiIntent, Result> {
        // publish shares one subscription to the update intents between the two filters below. The
        // filters are exact complements: lengths 10 and 11 go to the repository, and any other
        // length, such as 9 or 12, yields a ValidationError. Length counts every character, so
        // spaces or a plus sign count toward it.
        return ObservableTransformer<EmergencyNumberUiIntent, Result> { uiEvents ->
            uiEvents.ofType(EmergencyNumberUiIntent.UpdateEmergencyNumber::class.java)
                .publish<Result> { submitButtonEvent ->
                    Observable.merge<Result>(

                        // ValidationError for invalid length
                        submitButtonEvent
                            .filter { it.number.length <= 9 || it.number.length >= 12 }
                            .flatMap {
                                // A rejected number is answered at once with a single result, and
                                // the repository is never called for it.
                                Observable.just<Result>(
                                    UpdateEmergencyNumberResult.ValidationError(
                                        "Invalid number. Length should be 10 or 11"
                                    )
                                )
                            },

                        // Valid Attempt
                        submitButtonEvent
                            .filter { it.number.length in 10..11 }
                            .map { ui ->
                                UpdateEmergencyNumberAction(
                                    number = ui.number,
                                    doctorUid = ui.doctorUid
                                )
                            }
                            .flatMap<Result> { action ->
                                doctorProfileRepo.updateEmergencyNumber(action)
                            }
                    )
                }
        }
    }
}
