/*
 * Turns add-patient intents into results, and results into screen states. Each AddPatient intent
 * is checked locally first. Only a form that passes fetches an access token, then asks the doctor
 * repository to connect the patient. The check, the token request and the connection all send
 * their results through one reducer, which maps each result to a fresh state without looking at
 * the previous one. The fee sent is the plan price computed here, not the raw fee from the intent.
 */
package com.zentaza.doctalk.app.doctor.addpatient

import com.zentaza.doctalk.app.doctor.repos.auth.AuthRepository
import com.zentaza.doctalk.app.doctor.repos.auth.GetAccessTokenAction
import com.zentaza.doctalk.app.doctor.repos.auth.GetAccessTokenResult
import com.zentaza.doctalk.app.doctor.repos.doctors.ConnectPatientAction
import com.zentaza.doctalk.app.doctor.repos.doctors.ConnectPatientResult
import com.zentaza.doctalk.app.doctor.repos.doctors.DoctorRepository
import com.zentaza.doctalk.common.analytics.ErrorLogger
import com.zentaza.doctalk.common.core.BaseViewModel
import com.zentaza.doctalk.common.core.Result
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.functions.BiFunction

/**
 * Checks the form, then connects the patient through the backend with the doctor's access token.
 */
class AddPatientViewModel(
        private val doctorRepository: DoctorRepository,
        private val authRepository: AuthRepository
) : BaseViewModel<AddPatientUiIntent, AddPatientUiState>() {

    companion object {
        const val INVALID_NAME_MESSAGE = "Please enter the patient's name"
        const val INVALID_MOBILE_MESSAGE = "Please enter a valid mobile number"
        /**
         * Sent as the last field of every connect action.
         */
        private const val ORIGIN = "doctorApp"

        /**
         * The price of a plan as the screen shows it: months times the fee at 100, 85 or 75 per
         * cent for 1, 3 or 12 months. Without a plan the fee alone; without a fee, null.
         */
        private fun discountedFee(doctorFee: Long?, months: Int?): Long? {
            if (doctorFee == null || months == null) return doctorFee
            val percent = when (months) {
                3 -> 85
                12 -> 75
                else -> 100
            }
            // Int times Long gives Long, and the division truncates. A fee of 999 over 3 months is
            // 3 × 999 × 85 = 254745, then 2547. A fee of 1000 over 12 months gives 9000. Any other
            // month count, say 6, is charged at the full rate: 6000 for a fee of 1000.
            return (months * doctorFee * percent) / 100
        }

        /**
         * The message for the first field that fails, or null when both pass.
         */
        private fun validate(patientName: String, mobileNumber: String): Result? = when {
            // The name is checked first, so a form with both fields wrong reports only the name. A
            // name made only of spaces counts as missing.
            patientName.isBlank() -> InvalidInput.InvalidName(INVALID_NAME_MESSAGE)
            // The number arrives trimmed. It needs at least ten characters, all digits, with no
            // upper limit. '98765 43210' fails on the space and '+919876543210' on the plus, while
            // a 12-digit string passes.
            mobileNumber.length < 10 || !mobileNumber.all { it.isDigit() } -> InvalidInput.InvalidMobile(INVALID_MOBILE_MESSAGE)
            else -> null
        }
    }

    /**
     * Local results for a failed check; they never reach a repository.
     */
    sealed class InvalidInput : Result() {
        class InvalidName(val message: String) : InvalidInput()
        class InvalidMobile(val message: String) : InvalidInput()
    }

    override fun initialState(): AddPatientUiState = AddPatientUiState.InitialState

    override fun reducer(): BiFunction<AddPatientUiState, Result, AddPatientUiState> {
        // The previous state is ignored, so the screen shows the latest result alone. The token's
        // Loading is replaced by the connection's Loading, then by its outcome.
        return BiFunction { _, result ->
            when (result) {
                is InvalidInput.InvalidName -> AddPatientUiState.InvalidName(result.message)
                is InvalidInput.InvalidMobile -> AddPatientUiState.InvalidMobile(result.message)
                is GetAccessTokenResult.InFlight -> AddPatientUiState.Loading
                is GetAccessTokenResult.Error -> AddPatientUiState.Error(result.message)
                is ConnectPatientResult.InFlight -> AddPatientUiState.Loading
                is ConnectPatientResult.Success -> AddPatientUiState.PatientAdded
                is ConnectPatientResult.ValidationError -> AddPatientUiState.ValidationError(result.message)
                is ConnectPatientResult.Error -> AddPatientUiState.Error(result.message)
                else -> {
                    // Any result type not matched above is logged, then thrown from the reducer.
                    ErrorLogger.client.logCrash(Throwable("Unknown result: $result"))
                    throw IllegalAccessException("Unknown result: $result")
                }
            }
        }
    }

    override fun results(uiIntents: Observable<AddPatientUiIntent>): Observable<Result> {
        return uiIntents.compose(addPatientTransformer())
    }

    /**
     * An invalid form gives one invalid-input result; a valid one the token, then the connection.
     */
    private fun addPatientTransformer(): ObservableTransformer<AddPatientUiIntent, Result> {
        return ObservableTransformer { uiIntent ->
            uiIntent.ofType(AddPatientUiIntent.AddPatient::class.java)
                    .flatMap { addPatient ->
                        val invalidInput = validate(addPatient.patientName, addPatient.mobileNumber.trim())
                        if (invalidInput != null) {
                            Observable.just(invalidInput)
                        } else {
                            // flatMap, not switchMap: a second AddPatient intent does not cancel a
                            // request already running, and the results of both interleave.
                            authRepository.getAccessToken(GetAccessTokenAction())
                                    .flatMap<Result> { tokenResult ->
                                        if (tokenResult is GetAccessTokenResult.Success) {
                                            // The number sent is the country code followed by the
                                            // trimmed digits, e.g. '+91' and '9876543210' become
                                            // '+919876543210'. The name is sent trimmed.
                                            doctorRepository.connectPatient(ConnectPatientAction(
                                                    addPatient.patientName.trim(),
                                                    addPatient.countryCode + addPatient.mobileNumber.trim(),
                                                    discountedFee(addPatient.doctorFee, addPatient.months),
                                                    addPatient.months,
                                                    addPatient.doctorUid,
                                                    tokenResult.accessToken,
                                                    ORIGIN))
                                        } else {
                                            // Token InFlight and Error results go straight to the
                                            // reducer, which shows Loading or the error. The
                                            // connection is attempted only after Success.
                                            Observable.just(tokenResult)
                                        }
                                    }
                        }
                    }
        }
    }
}
