/*
 * Builds one map of absolute paths for updateChildren, so the new message and the summary fields
 * are written together. The message key is made first with push() so its path can go into that
 * map.
 */
package com.zentaza.doctalk.common.repos.messages

import com.zentaza.doctalk.common.extensions.rx.logIfError
import com.zentaza.doctalk.common.firebase.FirebaseBranch
import com.zentaza.doctalk.common.models.Message
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ServerValue
import io.reactivex.Completable
import io.reactivex.Observable

/**
 * Firebase-backed MessagesDao. Emits InFlight, then Success or Error, and never signals onError.
 */
class MessagesFbDao(private val databaseReference: DatabaseReference) : MessagesDao {

    /**
     * One multi-path update, as FileRepository writes a new upload: a new message pointing at the
     * stored file in the chat "doctorUid|patientUid", and the sharer's chat summary.
     */
    override fun saveFileInChats(action: SaveFileInChatsAction): Observable<SaveFileInChatsResult> {
        val fileCategory = action.fileCategory.simpleName.toLowerCase()
        val chat = "${action.doctorUid}|${action.patientUid}"
        // push() makes a unique, time-ordered key on the device without writing anything.
        val key = databaseReference.child(FirebaseBranch.MESSAGES.simpleName).child(chat).push().key
        // A prescription may have no name; the files list then shows its description.
        val message = Message(action.file.name ?: action.file.description, fileCategory, 0, action.sharedBy,
                false, action.file.storedAt)
        message.fileUid = action.file.key
        message.mimeType = action.file.mimeType
        // Only "doctor" selects the doctor's list; any other sharer, such as "patient", updates
        // /patientChats/<patientUid>/<doctorUid>.
        val summary = if (action.sharedBy == "doctor") "/doctorChats/${action.doctorUid}/${action.patientUid}"
        else "/patientChats/${action.patientUid}/${action.doctorUid}"
        // All five paths go through one updateChildren call, so the database applies them together
        // or not at all; the timestamp is filled in by the server when the write arrives, not by
        // the device clock.
        val updates = hashMapOf<String, Any>(
                "/messages/$chat/$key" to message,
                "$summary/lastMessageSentBy" to action.sharedBy,
                "$summary/lastMessageType" to fileCategory,
                "$summary/lastMessageText" to "Shared a $fileCategory.",
                "$summary/lastMessageCreatedAt" to ServerValue.TIMESTAMP)
        // Success follows handing the map over; the returned task is not awaited.
        return Completable.fromAction { databaseReference.updateChildren(updates) }
                .andThen(Observable.just(SaveFileInChatsResult.Success as SaveFileInChatsResult))
                .startWith(SaveFileInChatsResult.InFlight)
                .logIfError()
                .onErrorReturn { SaveFileInChatsResult.Error(it) }
    }
}
