/*
 * Builds the patient screen's state from four result streams merged together. Three of them start
 * on the same GetPatientInformation intent, and pregnancy starts on its own intent. The
 * patient-info branch combines four repository streams into one PatientInfoUiModel. The records
 * and appointments branches trim their lists to LATEST_COUNT and reuse the other screens' view
 * models for row mapping. The pregnancy branch passes its results through. Each branch yields its
 * own result types, so the reducer ignores the previous state and maps each result to its
 * section's state. The screen therefore receives section states interleaved.
 */
package com.zentaza.doctalk.app.doctor.patientinformation

import com.zentaza.doctalk.app.doctor.repos.payments.GetPaymentAction
import com.zentaza.doctalk.app.doctor.repos.payments.GetPaymentResult
import com.zentaza.doctalk.app.doctor.repos.payments.PaymentDataModel
import com.zentaza.doctalk.app.doctor.repos.payments.PaymentsRepository
import com.zentaza.doctalk.common.analytics.ErrorLogger
import com.zentaza.doctalk.common.appointments.AppointmentsViewModel
import com.zentaza.doctalk.common.core.BaseViewModel
import com.zentaza.doctalk.common.core.Result
import com.zentaza.doctalk.common.medicalrecords.MedicalRecordsViewModel
import com.zentaza.doctalk.common.repos.doctorFeatureOptIn.DoctorFeatureOptInRepository
import com.zentaza.doctalk.common.repos.doctorFeatureOptIn.GetFeatureOptInAction
import com.zentaza.doctalk.common.repos.doctorFeatureOptIn.GetFeatureOptInResult
import com.zentaza.doctalk.common.repos.doctorprofiles.DoctorProfileRepository
import com.zentaza.doctalk.common.repos.doctorprofiles.GetDoctorSpecialityAction
import com.zentaza.doctalk.common.repos.doctorprofiles.GetDoctorSpecialityResult
import com.zentaza.doctalk.common.repos.medicalHistory.GetPregnancyDetailsAction
import com.zentaza.doctalk.common.repos.medicalHistory.GetPregnancyDetailsResult
import com.zentaza.doctalk.common.repos.medicalHistory.MedicalHistoryRepository
import com.zentaza.doctalk.common.repos.medicalrecords.GetMedicalRecordsAction
import com.zentaza.doctalk.common.repos.medicalrecords.GetMedicalRecordsResult
import com.zentaza.doctalk.common.repos.medicalrecords.MedicalRecordRepository
import com.zentaza.doctalk.common.repos.patientprofiles.GetPatientProfileAction
import com.zentaza.doctalk.common.repos.patientprofiles.GetPatientProfileResult
import com.zentaza.doctalk.common.repos.patientprofiles.PatientProfileRepository
import com.zentaza.doctalk.common.repos.schedules.GetSchedulesForPatientAction
import com.zentaza.doctalk.common.repos.schedules.GetSchedulesForPatientResult
import com.zentaza.doctalk.common.repos.schedules.ScheduleRepository
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function4

/**
 * The patient screen's sections: the profile with the doctor's speciality, the revenue from the
 * patient and the chat opt-in; the latest medical records; the appointments; and, when asked, the
 * pregnancy dates.
 */
class PatientInformationViewModel(
        private val patientProfileRepository: PatientProfileRepository,
        private val doctorProfileRepository: DoctorProfileRepository,
        private val medicalRecordsRepository: MedicalRecordRepository,
        private val paymentsRepository: PaymentsRepository,
        private val scheduleRepository: ScheduleRepository,
        private val medicalHistoryRepository: MedicalHistoryRepository,
        private val doctorFeatureOptInRepository: DoctorFeatureOptInRepository
) : BaseViewModel<PatientInformationUiIntent, PatientInformationUiState>() {

    companion object {
        /** How many records and appointments the screen lists before its "more" buttons. */
        const val LATEST_COUNT = 3
        const val PATIENT_NOT_FOUND_MSG = "Unable to find this patient's details."

        /** The DocTalk revenue from a patient: the sum of the amounts paid. */
        private fun totalRevenue(payments: List<PaymentDataModel>): Long = payments.fold(0L) { sum, payment -> sum + payment.amountPaid }
    }

    /**
     * Private, so only toPatientInfoResult produces it. It carries the message the Error state
     * shows, which may be null.
     */
    private class PatientInfoError(val message: String?) : Result()

    override fun initialState(): PatientInformationUiState = PatientInformationUiState.InitialState

    override fun reducer(): BiFunction<PatientInformationUiState, Result, PatientInformationUiState> {
        // Record and appointment errors show as their not-found states rather than as the screen
        // error; only the patient-info branch yields PatientInformationUiState.Error. Unknown
        // results are logged and then thrown, which ends the stream with an error.
        return BiFunction { _, result ->
            when (result) {
                is TransformedPatientInfoInFlight -> PatientInformationUiState.Loading
                is TransformedPatientInfo -> PatientInformationUiState.ShowPatientInfo(result.uiModel)
                is PatientInfoError -> PatientInformationUiState.Error(result.message)
                is GetMedicalRecordsResult.InFlight -> PatientInformationUiState.MedicalRecordsLoading
                is GetMedicalRecordsResult.NotFound -> PatientInformationUiState.MedicalRecordsNotFound
                is GetMedicalRecordsResult.Error -> PatientInformationUiState.MedicalRecordsNotFound
                is TransformedMedicalRecords -> PatientInformationUiState.ShowMedicalRecords(result.uiModels, result.areMoreMedicalRecordsPresent)
                is GetSchedulesForPatientResult.InFlight -> PatientInformationUiState.AppointmentsLoading
                is GetSchedulesForPatientResult.NotFound -> PatientInformationUiState.AppointmentsNotFound
                is GetSchedulesForPatientResult.Error -> PatientInformationUiState.AppointmentsNotFound
                is TransformedAppointments -> PatientInformationUiState.ShowAppointments(result.uiModels, result.areMoreAppointmentsPresent)
                is GetPregnancyDetailsResult.Found -> PatientInformationUiState.ShowPregnancyDetails(result.lmp, result.edd)
                is GetPregnancyDetailsResult.NotFound -> PatientInformationUiState.PregnancyDetailsNotFound
                is GetPregnancyDetailsResult.Error -> PatientInformationUiState.PregnancyDetailsNotFound
                else -> {
                    ErrorLogger.client.logCrash(Throwable("Unknown result: $result"))
                    throw IllegalAccessException("Unknown result: $result")
                }
            }
        }
    }

    override fun results(uiIntents: Observable<PatientInformationUiIntent>): Observable<Result> {
        // All four branches subscribe to the same uiIntents, so one GetPatientInformation intent
        // starts three loads side by side. Their results reach the reducer in whatever order they
        // arrive.
        return Observable.merge(
                uiIntents.compose(patientInfoTransformer()),
                uiIntents.compose(medicalRecordsTransformer()),
                uiIntents.compose(appointmentsTransformer()),
                uiIntents.compose(pregnancyTransformer())
        )
    }

    /**
     * Waits for the profile, the speciality, the payments and the opt-in; any of them failing, or
     * no profile, is an error.
     */
    private fun patientInfoTransformer(): ObservableTransformer<PatientInformationUiIntent, Result> {
        return ObservableTransformer { uiIntent ->
            uiIntent.ofType(PatientInformationUiIntent.GetPatientInformation::class.java)
                    .flatMap { intent ->
                        Observable.combineLatest(
                                patientProfileRepository.getPatientProfile(GetPatientProfileAction(intent.patientUid))
                                        .filter { it !is GetPatientProfileResult.InFlight },
                                doctorProfileRepository.getDoctorSpeciality(GetDoctorSpecialityAction(intent.doctorUid))
                                        .filter { it !is GetDoctorSpecialityResult.InFlight },
                                paymentsRepository.getPaymentsByPatient(GetPaymentAction(intent.doctorUid, intent.patientUid))
                                        .filter { it !is GetPaymentResult.InFlight },
                                doctorFeatureOptInRepository.listenFeatureOptIn(GetFeatureOptInAction(intent.doctorUid))
                                        .filter { it !is GetFeatureOptInResult.InFlight },
                                Function4<GetPatientProfileResult, GetDoctorSpecialityResult, GetPaymentResult, GetFeatureOptInResult, Result> { profile, speciality, payments, optIn ->
                                    toPatientInfoResult(profile, speciality, payments, optIn)
                                })
                                .startWith(TransformedPatientInfoInFlight())
                    }
        }
    }

    private fun toPatientInfoResult(profileResult: GetPatientProfileResult,
                                    specialityResult: GetDoctorSpecialityResult,
                                    paymentResult: GetPaymentResult,
                                    optInResult: GetFeatureOptInResult): Result {
        // The order makes a profile error or a missing profile win over the other errors. Any
        // profile result other than Found, such as NotFound, gets the not-found message. After the
        // second check, the smart cast makes profileResult a Found.
        return when {
            profileResult is GetPatientProfileResult.Error -> PatientInfoError(profileResult.throwable.message)
            profileResult !is GetPatientProfileResult.Found -> PatientInfoError(PATIENT_NOT_FOUND_MSG)
            specialityResult is GetDoctorSpecialityResult.Error -> PatientInfoError(specialityResult.message)
            paymentResult is GetPaymentResult.Error -> PatientInfoError(paymentResult.throwable.message)
            optInResult is GetFeatureOptInResult.Error -> PatientInfoError(optInResult.throwable.message)
            else -> {
                val profile = profileResult.patientProfile
                TransformedPatientInfo(PatientInfoUiModel(
                        totalRevenue = if (paymentResult is GetPaymentResult.Found) totalRevenue(paymentResult.paymentDataModels) else 0,
                        fullName = "${profile.firstName ?: ""} ${profile.lastName ?: ""}".trim(),
                        gender = profile.gender,
                        age = profile.age?.toString(),
                        mobileNumber = profile.mobileNumber,
                        caseNumber = profile.caseNumber,
                        doctorSpeciality = (specialityResult as? GetDoctorSpecialityResult.Success)?.speciality,
                        // The details MedicalHistoryActivity shows beyond this screen's own line
                        areMoreDetailsPresent = !profile.allergies.isNullOrBlank() || !profile.healthHistory.isNullOrBlank(),
                        chatOptIn = (optInResult as? GetFeatureOptInResult.Found)?.featureOptIn?.chat ?: true
                ))
            }
        }
    }

    private fun medicalRecordsTransformer(): ObservableTransformer<PatientInformationUiIntent, Result> {
        return ObservableTransformer { uiIntent ->
            uiIntent.ofType(PatientInformationUiIntent.GetPatientInformation::class.java)
                    .flatMap { medicalRecordsRepository.listenToMedicalRecords(GetMedicalRecordsAction(it.patientUid, it.doctorUid)) }
                    .map {
                        if (it is GetMedicalRecordsResult.Found) {
                            // Mapped to rows as the records screen maps them
                            val uiModels = MedicalRecordsViewModel(medicalRecordsRepository)
                                    .toTransformedMedicalRecords(it.medicalRecords.take(LATEST_COUNT)).uiModels
                            // Only the first LATEST_COUNT records are mapped, and the flag tells
                            // the screen that more exist. Example: 5 records give 3 rows and true,
                            // while exactly 3 give 3 rows and false.
                            TransformedMedicalRecords(uiModels, it.medicalRecords.size > LATEST_COUNT)
                        } else it
                    }
        }
    }

    private fun appointmentsTransformer(): ObservableTransformer<PatientInformationUiIntent, Result> {
        return ObservableTransformer { uiIntent ->
            uiIntent.ofType(PatientInformationUiIntent.GetPatientInformation::class.java)
                    .flatMap { scheduleRepository.getSchedulesForPatient(GetSchedulesForPatientAction(it.doctorUid, it.patientUid)) }
                    .map {
                        if (it is GetSchedulesForPatientResult.Found) {
                            // Mapped to rows as the appointments screen maps them
                            val uiModels = AppointmentsViewModel(scheduleRepository)
                                    .toTransformedAppointments(it.models.take(LATEST_COUNT)).uiModels
                            // Same trimming as for records: 4 appointments give 3 rows and true,
                            // and 2 give 2 rows and false.
                            TransformedAppointments(uiModels, it.models.size > LATEST_COUNT)
                        } else it
                    }
        }
    }

    /**
     * Each request replaces the one before, as the screen asks again whenever the profile changes.
     */
    private fun pregnancyTransformer(): ObservableTransformer<PatientInformationUiIntent, Result> {
        return ObservableTransformer { uiIntent ->
            uiIntent.ofType(PatientInformationUiIntent.GetPregnancyInformation::class.java)
                    .switchMap { medicalHistoryRepository.getPregnancyDetails(GetPregnancyDetailsAction(it.doctorUid, it.patientUid)) }
                    .filter { it !is GetPregnancyDetailsResult.InFlight }
                    .map { it as Result }
        }
    }
}
