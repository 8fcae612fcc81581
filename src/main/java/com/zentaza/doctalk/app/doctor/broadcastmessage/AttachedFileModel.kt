/*
 * Holds an optional FileData, so an input can carry no attachment.
 */
package com.zentaza.doctalk.app.doctor.broadcastmessage

import com.zentaza.doctalk.common.fileupload.FileData

data class AttachedFileModel(
        val fileData: FileData?
)
