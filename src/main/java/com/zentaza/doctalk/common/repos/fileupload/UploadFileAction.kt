/*
 * Carries everything one file upload needs as an Action: the file with its MIME type, name,
 * description and date, plus category, origin, source and uploader.
 */
package com.zentaza.doctalk.common.repos.fileupload

import com.zentaza.doctalk.common.core.Action
import com.zentaza.doctalk.common.fileupload.FileCategory
import com.zentaza.doctalk.common.fileupload.FileOrigin
import com.zentaza.doctalk.common.fileupload.FileSource
import org.threeten.bp.LocalDate
import java.io.File

/**
 * doctorUid is the only nullable field; every other value must be supplied.
 */
class UploadFileAction(
    val name: String,
    val description: String,
    val fileDate: LocalDate,
    val origin: FileOrigin,
    val file: File,
    val mimeType: String,
    val fileCategory: FileCategory,
    val uploadedBy: String,
    val fileSource: FileSource,
    val doctorUid: String?
) : Action() {
}
