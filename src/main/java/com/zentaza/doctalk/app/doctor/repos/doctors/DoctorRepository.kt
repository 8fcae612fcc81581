/*
 * Runs the connect-patient request and reports it as ConnectPatientResult states: InFlight comes
 * first via startWith, then Success on completion or an error result, so subscribers get results
 * instead of onError.
 */
package com.zentaza.doctalk.app.doctor.repos.doctors

import hu.akarnokd.rxjava.interop.RxJavaInterop

import io.reactivex.Observable

import retrofit2.HttpException

class DoctorRepository(private val connectPatientService: ConnectPatientService) {

    fun connectPatient(action: ConnectPatientAction): Observable<ConnectPatientResult> {
        // Casting Success to the base type makes the Observable a ConnectPatientResult stream, so
        // onErrorReturn may return the error subtypes.
        return RxJavaInterop.toV2Completable(connectPatientService.connectPatient(action.accessToken,
                action.doctorUid, ConnectPatientServiceAction(action.patientName, action.mobileNumber,
                action.discountedDoctorFee, action.months, action.origin)))
                .andThen(Observable.just(ConnectPatientResult.Success as ConnectPatientResult))
                .onErrorReturn {
                    // Only HTTP 422 counts as a validation failure.
                    if (it is HttpException && it.code() == 422) {
                        ConnectPatientResult.ValidationError(it.message())
                    } else {
                        ConnectPatientResult.Error(it.message)
                    }
                }
                .startWith(ConnectPatientResult.InFlight)
    }

}
