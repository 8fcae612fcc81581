/*
 * Sealed set of user intents for the broadcast message screen: first load, text or attachment
 * edits, sending to a patient group, and detaching the file.
 */
package com.zentaza.doctalk.app.doctor.broadcastmessage

import com.zentaza.doctalk.common.fileupload.FileData

sealed class BroadcastMessageUiIntent {

    class InitialLoad(
            val doctorUid: String
    ) : BroadcastMessageUiIntent()

    class InputChange(
            val textMessage: String,
            val attachedFileModel: AttachedFileModel
    ) : BroadcastMessageUiIntent()

    class SendBroadcast(
            val doctorUid: String,
            val textMessage: String?,
            val fileData: FileData?,
            val patientsGroup: PatientGroup
    ) : BroadcastMessageUiIntent()

    object DetachFile: BroadcastMessageUiIntent()

}
