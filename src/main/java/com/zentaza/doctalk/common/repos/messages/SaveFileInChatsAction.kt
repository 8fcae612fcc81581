/*
 * Request object bundling the file, who shared it, the patient and doctor uids, and its category.
 */
package com.zentaza.doctalk.common.repos.messages

import com.zentaza.doctalk.common.core.Action
import com.zentaza.doctalk.common.fileupload.FileCategory
import com.zentaza.doctalk.common.models.File

class SaveFileInChatsAction(val file: File, val sharedBy: String, val patientUid: String, val doctorUid: String,
                            val fileCategory: FileCategory) : Action()
