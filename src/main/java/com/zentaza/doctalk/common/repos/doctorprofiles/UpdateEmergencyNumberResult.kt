/*
 * Outcomes of an emergency number update.
 */
package com.zentaza.doctalk.common.repos.doctorprofiles

import com.zentaza.doctalk.common.core.Result

sealed class UpdateEmergencyNumberResult : Result() {
    object Success : UpdateEmergencyNumberResult()
    class Error(val message : String?) : UpdateEmergencyNumberResult()
    object InFlight : UpdateEmergencyNumberResult()
    /**
     * A separate case from Error, so handlers can tell a validation failure apart from other
     * failures.
     */
    class ValidationError(val message : String?) : UpdateEmergencyNumberResult()
}
