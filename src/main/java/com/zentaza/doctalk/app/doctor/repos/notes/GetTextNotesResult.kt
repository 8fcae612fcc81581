/*
 * Models each outcome of loading text notes: the found text, none stored, a failure with its
 * cause, or a load still running.
 */
package com.zentaza.doctalk.app.doctor.repos.notes

import com.zentaza.doctalk.common.core.Result

sealed class GetTextNotesResult : Result() {
    class Found(val notes: String) : GetTextNotesResult()
    object NotFound : GetTextNotesResult()
    class Error(val throwable: Throwable) : GetTextNotesResult()
    object InFlight : GetTextNotesResult()
}
