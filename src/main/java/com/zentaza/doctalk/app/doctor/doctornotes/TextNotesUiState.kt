/*
 * The seven states the notes screen renders; the activity's when handles each one, and
 * ShowMessageAndExit and NotesUnchanged both close the screen.
 */
package com.zentaza.doctalk.app.doctor.doctornotes

sealed class TextNotesUiState {
    object InitialState : TextNotesUiState()

    object Loading: TextNotesUiState()

    class ShowNotes(val notes: String): TextNotesUiState()

    object EmptyNotes : TextNotesUiState()

    class ShowMessageAndExit(val message: String): TextNotesUiState()

    object NotesUnchanged : TextNotesUiState()

    class Error(val message: String) : TextNotesUiState()
}
