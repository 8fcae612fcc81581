package com.zentaza.doctalk.app.doctor.broadcastmessage

import com.zentaza.doctalk.common.core.Action

import java.io.File

/**
 * Request to upload one file for the given doctor.
 */
data class UploadFileAction(
        /**
         * The [File] to upload
         */
        val file: File,
        /**
         * The [String] identifying the doctor
         */
        val doctorUid: String
) : Action()
