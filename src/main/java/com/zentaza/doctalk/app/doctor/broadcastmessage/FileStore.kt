/*
 * Contract for uploading a file, returning its outcome as an Observable stream of results.
 */
package com.zentaza.doctalk.app.doctor.broadcastmessage

import io.reactivex.Observable

interface FileStore {
    fun uploadFile(uploadFileAction: UploadFileAction): Observable<UploadFileResult>
}
