/*
 * States a save-file stream can emit: in progress, success, or an error carrying its cause.
 */
package com.zentaza.doctalk.common.repos.messages

import com.zentaza.doctalk.common.core.Result

sealed class SaveFileInChatsResult : Result(){
    object InFlight : SaveFileInChatsResult()
    object Success : SaveFileInChatsResult()
    class Error(val throwable: Throwable) : SaveFileInChatsResult()

}
