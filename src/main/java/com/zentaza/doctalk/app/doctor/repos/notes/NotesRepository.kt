/*
 * Passes note reads and saves straight to the injected NotesDao, so callers get exactly the result
 * streams that DAO produces.
 */
package com.zentaza.doctalk.app.doctor.repos.notes

import io.reactivex.Observable

class NotesRepository(private val notesDao: NotesDao) {
    fun getTextNotes(action: GetTextNotesAction): Observable<GetTextNotesResult> {
        return notesDao.getTextNotes(action)
    }

    fun saveTextNotes(action: SaveTextNotesAction): Observable<SaveTextNotesResult> {
        return notesDao.saveTextNotes(action)
    }
}
