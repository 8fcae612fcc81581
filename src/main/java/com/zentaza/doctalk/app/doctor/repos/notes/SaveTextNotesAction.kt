/*
 * Carries the note text plus the doctor and patient ids for one save.
 */
package com.zentaza.doctalk.app.doctor.repos.notes

import com.zentaza.doctalk.common.core.Action

data class SaveTextNotesAction(val notes: String, val patientUid: String, val doctorUid: String) : Action()
