/*
 * Forwards upload requests unchanged to the injected FileStore and returns its Observable of
 * progress, success or error results.
 */
package com.zentaza.doctalk.app.doctor.broadcastmessage

import io.reactivex.Observable

class StorageRepository(
        private val fileStore: FileStore) {

    fun uploadFile(uploadFileAction: UploadFileAction)
            : Observable<UploadFileResult> {
        return fileStore.uploadFile(
                uploadFileAction = uploadFileAction
        )
    }

}
