/*
 * Turns manage-profile screen intents into repository requests and folds their results into one
 * screen state. results() passes the same intent stream to two transformers, one loading the
 * profile and one loading a share-code message, and merges what they emit. The reducer maps each
 * result to a state. Both requests use the doctorUid given at construction, not data from the
 * intent.
 */
package com.zentaza.doctalk.app.doctor.manageprofile

import com.zentaza.doctalk.common.analytics.ErrorLogger
import com.zentaza.doctalk.common.core.BaseViewModel
import com.zentaza.doctalk.common.core.Result
import com.zentaza.doctalk.common.repos.doctorprofiles.DoctorProfileRepository
import com.zentaza.doctalk.common.repos.doctorprofiles.GetDoctorShareCodeAction
import com.zentaza.doctalk.common.repos.doctorprofiles.GetProfileAction
import com.zentaza.doctalk.common.repos.doctorprofiles.GetProfileResult
import com.zentaza.doctalk.common.repos.doctorprofiles.GetShareCodeMessageResult

import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.functions.BiFunction

class ManageProfileViewModel(private val doctorProfileRepository: DoctorProfileRepository, private val doctorUid: String): BaseViewModel<ManageProfileUiIntent, ManageProfileUiState>() {

    companion object {
        /**
         * Shown in place of an appointment or emergency number that is null or empty.
         */
        const val UPDATE_NUMBER_MESSAGE = "Click here to update"
    }

    /**
     * Each transformer sees every intent but keeps only its own intent type, so an intent starts
     * at most one of the two requests.
     */
    override fun results(uiIntents: Observable<ManageProfileUiIntent>): Observable<Result> {
        return Observable.merge(
            uiIntents.compose(getProfileDataTransformer()),
            uiIntents.compose(getShareCodeDataTransformer())
        )
    }

    override fun initialState(): ManageProfileUiState = ManageProfileUiState.Loading

    override fun reducer(): BiFunction<ManageProfileUiState, Result, ManageProfileUiState> {
        // The previous state is ignored, so the latest result alone decides the screen; a
        // share-code result replaces a shown profile.
        return BiFunction { _, result ->
            when (result) {
                is GetProfileResult.InFlight -> ManageProfileUiState.Loading
                is GetProfileResult.Error -> ManageProfileUiState.Error(result.message)
                is GetProfileResult.Success -> ManageProfileUiState.ShowProfile(
                    result.name,
                    result.speciality,
                    result.appointmentNumber,
                    result.emergencyNumber,
                    result.subscriptionCode
                )
                is GetShareCodeMessageResult.InFlight -> ManageProfileUiState.Loading
                is GetShareCodeMessageResult.Error -> ManageProfileUiState.ShareCodeError(result.message)
                is GetShareCodeMessageResult.Success -> ManageProfileUiState.ShareCodeSuccess(result.message)
                else -> {
                    // A result type not listed here is logged and then thrown, which ends the
                    // state stream with an error.
                    ErrorLogger.client.logCrash(Throwable("Unknown result: $result"))
                    throw IllegalAccessException("Unknown result: $result")
                }
            }
        }
    }

    private fun getProfileDataTransformer(): ObservableTransformer<ManageProfileUiIntent, Result> = ObservableTransformer { uiIntent: Observable<ManageProfileUiIntent> ->
        uiIntent.ofType(ManageProfileUiIntent.GetProfile::class.java)
            .map {
                GetProfileAction(doctorUid)
            }
            .flatMap {
                doctorProfileRepository.getProfile(it)
                    .map {
                        // Only Success is rewritten: an emergencyNumber of "" becomes the
                        // placeholder, while "123" is kept.
                        if (it is GetProfileResult.Success) {
                            it.copy(
                                appointmentNumber = if (it.appointmentNumber.isNullOrEmpty()) UPDATE_NUMBER_MESSAGE else it.appointmentNumber,
                                emergencyNumber = if (it.emergencyNumber.isNullOrEmpty()) UPDATE_NUMBER_MESSAGE else it.emergencyNumber
                            )
                        } else {
                            it
                        }
                    }
            }
    }

    private fun getShareCodeDataTransformer(): ObservableTransformer<ManageProfileUiIntent, Result> = ObservableTransformer {
        it.ofType(ManageProfileUiIntent.GetShareCodeMessage::class.java)
            .map {
                GetDoctorShareCodeAction(doctorUid)
            }
            .flatMap {
                // The repository's result is passed on unchanged.
                doctorProfileRepository.getDoctorShareCodeMessage(it)
            }
    }
}
