/*
 * Checks that typed notes for a patient are saved to doctorTypedNotes/<uid>/p1 and loaded again.
 * One test goes through TextNotesActivity; the other feeds TextNotesViewModel directly from a
 * PublishSubject of intents. The view model compares the earlier text with the new text and
 * decides whether anything changed. The tests pin down three rules: the comparison ignores
 * surrounding whitespace, an unchanged save writes nothing and shows no toast, and clearing
 * earlier notes writes an empty string.
 */
package com.zentaza.doctalk.app.doctor.doctornotes

import android.os.Looper
import android.widget.Button
import android.widget.EditText
import com.google.firebase.database.FirebaseDatabase
import com.zentaza.doctalk.app.doctor.R
import com.zentaza.doctalk.app.doctor.repos.notes.NotesFbDao
import com.zentaza.doctalk.app.doctor.repos.notes.NotesRepository
import com.zentaza.doctalk.app.doctor.signInDoctor
import io.reactivex.subjects.PublishSubject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TextNotesActivityTest {
    private lateinit var doctorUid: String

    @Before
    fun signIn() {
        doctorUid = signInDoctor()
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** As PatientInformationActivity opens it. */
    private fun open() = Robolectric.buildActivity(TextNotesActivity::class.java,
            TextNotesActivity.createIntent(RuntimeEnvironment.getApplication(), "p1")).setup().get().also { idle() }

    @Test
    fun notesAreSavedAndComeBackNextTime() {
        val first = open()
        // The spaces around the text check that it is trimmed before it is stored.
        first.findViewById<EditText>(R.id.edit_text_add_notes).setText("  BP 120/80, review in a week ")
        first.findViewById<Button>(R.id.button_save_text_notes).performClick()
        idle()
        assertEquals("BP 120/80, review in a week", FirebaseDatabase.valueAt("doctorTypedNotes/$doctorUid/p1"))
        assertEquals("Notes saved!", ShadowToast.getTextOfLatestToast())
        // A real save shows a toast and closes the screen.
        assertTrue(first.isFinishing)

        // Clears the first screen's toast, so the null check below sees only what the second
        // screen shows.
        ShadowToast.reset()
        val again = open()
        assertEquals("BP 120/80, review in a week", again.findViewById<EditText>(R.id.edit_text_add_notes).text.toString())
        // saved unchanged: the screen closes without a word
        again.findViewById<Button>(R.id.button_save_text_notes).performClick()
        idle()
        assertTrue(again.isFinishing)
        assertNull(ShadowToast.getLatestToast())
    }

    @Test
    fun onlyChangedNotesAreSaved() {
        // Collects every state the view model emits; save() reads the last one after idling.
        val states = mutableListOf<TextNotesUiState>()
        val intents = PublishSubject.create<TextNotesUiIntent>()
        // A real repository over the database root, so its writes land where valueAt reads.
        intents.compose(TextNotesViewModel(NotesRepository(NotesFbDao(FirebaseDatabase.getInstance().reference))).bind())
                .subscribe { states.add(it) }
        fun save(previous: String?, updated: String): TextNotesUiState {
            intents.onNext(TextNotesUiIntent.SaveTextNotes(previous, updated, "p1", doctorUid))
            idle()
            return states.last()
        }
        // nothing typed and nothing before; the same text but for spaces
        assertEquals(TextNotesUiState.NotesUnchanged, save(null, "   "))
        // " Fever\n" trims to "Fever", the same as before, so nothing changes.
        assertEquals(TextNotesUiState.NotesUnchanged, save("Fever", " Fever\n"))
        // Neither unchanged save wrote anything to the database.
        assertNull(FirebaseDatabase.valueAt("doctorTypedNotes/$doctorUid/p1"))
        // clearing earlier notes is a change: the empty text is saved
        assertTrue(save("Fever", "  ") is TextNotesUiState.ShowMessageAndExit)
        // "  " trims to empty, which differs from "Fever", so the empty string is stored.
        assertEquals("", FirebaseDatabase.valueAt("doctorTypedNotes/$doctorUid/p1"))
    }
}
