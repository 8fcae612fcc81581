/*
 * States of a notes save: InFlight first, then either Success or Error holding the failure.
 */
package com.zentaza.doctalk.app.doctor.repos.notes

import com.zentaza.doctalk.common.core.Result

sealed class SaveTextNotesResult : Result() {
    object InFlight : SaveTextNotesResult()
    class Error(val throwable: Throwable) : SaveTextNotesResult()
    object Success : SaveTextNotesResult()
}
