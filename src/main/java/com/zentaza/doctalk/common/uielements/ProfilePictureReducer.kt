/*
 * Maps each Result from a profile-image lookup, whether from the doctor or the patient repository,
 * onto the next ProfilePictureUiState without looking at the previous state. Success variants of
 * both become ShowProfilePicture carrying the last-updated timestamp. Error variants become an
 * Error state with the view model's shared message, and InFlight variants become Loading. Any
 * other Result is logged as a crash and then thrown.
 */
package com.zentaza.doctalk.common.uielements

import com.zentaza.doctalk.common.analytics.ErrorLogger
import com.zentaza.doctalk.common.core.Result
import com.zentaza.doctalk.common.repos.doctorprofiles.ProfileImageLastUpdatedOnResult
import com.zentaza.doctalk.common.repos.patientprofiles.GetProfileImageLastUpdatedOnResult

import io.reactivex.functions.BiFunction

internal object ProfilePictureReducer
    : BiFunction<ProfilePictureUiState, Result, ProfilePictureUiState> {
    override fun apply(previousState: ProfilePictureUiState, result: Result)
        : ProfilePictureUiState = when (result) {
            is ProfileImageLastUpdatedOnResult.Success,
            is GetProfileImageLastUpdatedOnResult.Success ->
                ProfilePictureUiState.ShowProfilePicture(
                    result.let {
                        // The two Success types name the timestamp differently, so it is read by
                        // runtime type; the cast in the else branch holds because only the two
                        // Success types reach this block.
                        if (it is ProfileImageLastUpdatedOnResult.Success)
                            it.timestamp
                        else (it as GetProfileImageLastUpdatedOnResult.Success)
                            .profileImageLastUpdatedOn
                    })

            is ProfileImageLastUpdatedOnResult.Error,
            is GetProfileImageLastUpdatedOnResult.Error
                -> ProfilePictureUiState.Error(ProfilePictureViewModel.ERROR_MSG)

            is ProfileImageLastUpdatedOnResult.InFlight,
            is GetProfileImageLastUpdatedOnResult.InFlight
               -> ProfilePictureUiState.Loading

            else -> {
                // An unexpected Result is recorded through the error logger first, and then the
                // reducer throws instead of returning previousState.
                ErrorLogger.client.logCrash(Throwable("Unknown result: $result"))
                throw IllegalAccessException("Unknown result: $result")
            }
        }
}
