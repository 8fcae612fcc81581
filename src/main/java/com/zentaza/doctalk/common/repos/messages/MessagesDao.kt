/*
 * Storage contract that records a file in chats as a result stream.
 */
package com.zentaza.doctalk.common.repos.messages

import io.reactivex.Observable

interface MessagesDao {
    fun saveFileInChats(action: SaveFileInChatsAction): Observable<SaveFileInChatsResult>
}
