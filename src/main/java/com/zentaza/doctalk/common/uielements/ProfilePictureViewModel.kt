/*
 * Turns profile-picture intents into a Result stream, and BaseViewModel folds that stream into
 * ProfilePictureUiState through ProfilePictureReducer, starting from InitialUiState. Each
 * GetProfilePicLastUpdatedOn intent goes to the doctor or the patient profile repository, chosen
 * by the userType fixed at construction. An intent without a usable uid skips both repositories
 * and yields a Success with a zero timestamp.
 */
package com.zentaza.doctalk.common.uielements

import com.zentaza.doctalk.common.core.BaseViewModel
import com.zentaza.doctalk.common.core.Result
import com.zentaza.doctalk.common.core.UserType
import com.zentaza.doctalk.common.repos.doctorprofiles.DoctorProfileRepository
import com.zentaza.doctalk.common.repos.doctorprofiles.GetProfileImageLastUpdatedOnAction
import com.zentaza.doctalk.common.repos.doctorprofiles.ProfileImageLastUpdatedOnResult
import com.zentaza.doctalk.common.repos.patientprofiles.PatientProfileRepository

import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.functions.BiFunction

class ProfilePictureViewModel(
        private val doctorProfileRepo: DoctorProfileRepository,
        private val patientProfileRepo: PatientProfileRepository,
        private val userType: UserType)
    : BaseViewModel<ProfilePictureUiIntent, ProfilePictureUiState>() {
    override fun initialState(): ProfilePictureUiState.InitialUiState = ProfilePictureUiState.InitialUiState

    override fun results(uiIntents: Observable<ProfilePictureUiIntent>): Observable<Result> {
        return uiIntents
                .compose(getProfilePicLastUpdatedOnTransformer())
    }

    override fun reducer(): BiFunction<ProfilePictureUiState, Result, ProfilePictureUiState> =
            ProfilePictureReducer

    /**
     * ofType drops every other intent type; flatMap merges the lookups, so results from successive
     * intents can interleave rather than cancel earlier ones.
     */
    private fun getProfilePicLastUpdatedOnTransformer() = ObservableTransformer<ProfilePictureUiIntent, Result> {
        uiIntent -> uiIntent
            .ofType(ProfilePictureUiIntent.GetProfilePicLastUpdatedOn::class.java)
            .flatMap{
                // A null, empty or whitespace-only uid such as "  " fails this check and takes the
                // else branch.
                if(it.uid != null && !it.uid.isBlank()) {
                    // Only DOCTOR reaches the doctor repository; any other UserType uses the
                    // patient one, whose action class shares its simple name and is therefore
                    // written fully qualified.
                    when (userType) {
                        UserType.DOCTOR -> doctorProfileRepo
                            .getProfileImageLastUpdatedOn(GetProfileImageLastUpdatedOnAction(it.uid))

                        else -> patientProfileRepo
                            .getProfileImageLastUpdatedOn(com.zentaza.doctalk.common.repos.patientprofiles.GetProfileImageLastUpdatedOnAction(it.uid))
                    }
                } else {
                    // Without a uid there is nothing to look up, so report a zero timestamp
                    Observable.just(ProfileImageLastUpdatedOnResult.Success(timestamp = 0L))
                }
            }
    }

    companion object {
        /**
         * ProfilePictureReducer puts this message into every Error state it builds.
         */
        const val ERROR_MSG = "Something went wrong, please try again."
    }
}
