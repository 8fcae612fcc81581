/*
 * Data access for text notes, where each call maps one action to an Observable stream of results.
 */
package com.zentaza.doctalk.app.doctor.repos.notes

import io.reactivex.Observable

interface NotesDao {
    fun saveTextNotes(action: SaveTextNotesAction): Observable<SaveTextNotesResult>
    fun getTextNotes(action: GetTextNotesAction): Observable<GetTextNotesResult>
}
