/*
 * One share request: the chosen file plus the sharer, patient and doctor ids.
 */
package com.zentaza.doctalk.common.sharefile

import com.zentaza.doctalk.common.models.File

sealed class ShareExistingFileUiIntent {
    class ShareButton(val file: File, val sharedBy: String, val patientUid: String, val doctorUid: String) : ShareExistingFileUiIntent()
}
