/*
 * Hands each file-in-chats request unchanged to the injected MessagesDao and returns its result
 * stream.
 */
package com.zentaza.doctalk.common.repos.messages

import io.reactivex.Observable

class MessagesRepository(private val messagesDao: MessagesDao) {

    fun saveFileInChats(action: SaveFileInChatsAction): Observable<SaveFileInChatsResult> {
        return messagesDao.saveFileInChats(action)
    }
}
