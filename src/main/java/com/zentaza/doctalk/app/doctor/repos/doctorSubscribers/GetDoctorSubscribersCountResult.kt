/*
 * Models the states of one subscriber count request: InFlight comes first, then one of Found with
 * the child count, NotFound or Error.
 */
package com.zentaza.doctalk.app.doctor.repos.doctorSubscribers

import com.zentaza.doctalk.common.core.Result

sealed class GetDoctorSubscribersCountResult: Result() {

    object InFlight: GetDoctorSubscribersCountResult()

    class Found (val count: Long): GetDoctorSubscribersCountResult()

    object NotFound: GetDoctorSubscribersCountResult()

    class Error (val throwable: Throwable): GetDoctorSubscribersCountResult()

}
