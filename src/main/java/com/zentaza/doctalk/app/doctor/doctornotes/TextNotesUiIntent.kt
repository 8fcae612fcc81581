/*
 * Requests the notes screen sends to its view model: a one-off load keyed by patient and doctor
 * uids, and a save carrying the loaded and edited notes.
 */
package com.zentaza.doctalk.app.doctor.doctornotes

sealed class TextNotesUiIntent {
    class GetTextNotes(
            val patientUid: String,
            val doctorUid: String
    ) : TextNotesUiIntent()

    data class SaveTextNotes(
            val previousNotes: String?,
            val updatedNotes: String,
            val patientUid: String,
            val doctorUid: String
    ) : TextNotesUiIntent()
}
