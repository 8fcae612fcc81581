/*
 * Holds the two requests the add-file form can make: close it, or submit what its fields hold.
 */
package com.zentaza.doctalk.common.fileupload

sealed class AddFileUiIntent {
    object CancelButton : AddFileUiIntent()

    /**
     * The form as it stands when the add button is tapped; fileData is null until a file is picked.
     */
    class SubmitButton(val name: String, val description: String, val fileDate: String, val origin: FileOrigin,
                       val fileData: FileData?, val fileCategory: FileCategory, val uploadedBy: String,
                       val doctorUid: String?) : AddFileUiIntent()
}
