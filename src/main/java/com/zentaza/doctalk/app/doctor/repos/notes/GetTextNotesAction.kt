/*
 * Requests the text notes a doctor keeps about one patient, keyed by both user ids.
 */
package com.zentaza.doctalk.app.doctor.repos.notes

import com.zentaza.doctalk.common.core.Action

data class GetTextNotesAction(val doctorUid: String, val patientUid: String) : Action()
