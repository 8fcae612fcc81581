/*
 * Outcomes of an emergency number request: only Success or Error, with no in-flight case, and both
 * may carry null.
 */
package com.zentaza.doctalk.common.repos.doctorprofiles

import com.zentaza.doctalk.common.core.Result

sealed class GetEmergencyNumberResult : Result() {
    class Success(val number : String?) : GetEmergencyNumberResult()
    class Error(val message : String?) : GetEmergencyNumberResult()
}
