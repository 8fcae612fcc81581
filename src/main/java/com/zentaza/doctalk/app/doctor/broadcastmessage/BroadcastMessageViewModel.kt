/*
 * Drives the broadcast screen. Four transformers each filter the shared intent stream for one
 * intent type, and their results merge into one stream that the reducer maps, result by result, to
 * a new state. Initial load fetches the quotes and the subscriber count. Typing and detaching only
 * update the attachment and the send button. Sending uploads any attachment first, then asks the
 * backend, with a fresh access token, to deliver the text.
 */
package com.zentaza.doctalk.app.doctor.broadcastmessage

import com.zentaza.doctalk.app.doctor.repos.auth.AuthRepository
import com.zentaza.doctalk.app.doctor.repos.auth.GetAccessTokenAction
import com.zentaza.doctalk.app.doctor.repos.auth.GetAccessTokenResult
import com.zentaza.doctalk.app.doctor.repos.doctorSubscribers.DoctorSubscribersRepository
import com.zentaza.doctalk.app.doctor.repos.doctorSubscribers.GetDoctorSubscribersCountAction
import com.zentaza.doctalk.app.doctor.repos.doctorSubscribers.GetDoctorSubscribersCountResult
import com.zentaza.doctalk.common.analytics.ErrorLogger
import com.zentaza.doctalk.common.core.BaseViewModel
import com.zentaza.doctalk.common.core.Result
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.functions.BiFunction

class BroadcastMessageViewModel(
    private val doctorSubscribersRepository: DoctorSubscribersRepository,
    private val broadcastRepository: BroadcastMessageRepository,
    private val storageRepository: StorageRepository,
    private val authRepository: AuthRepository
) : BaseViewModel<BroadcastMessageUiIntent, BroadcastMessageUiState>() {

    override fun results(uiIntents: Observable<BroadcastMessageUiIntent>): Observable<Result> {
        // Each transformer keeps only its own intent type.
        return Observable.merge(
            listOf(
                uiIntents.compose(initialLoadTransformer()),
                uiIntents.compose(inputChangeTransformer()),
                uiIntents.compose(detachFileTransformer()),
                uiIntents.compose(sendBroadcastTransformer())
            )
        )
    }

    override fun initialState(): BroadcastMessageUiState = BroadcastMessageUiState.InitialState

    /**
     * Each state depends on the latest result alone. Having no subscribers is shown as a count of
     * zero rather than as a separate state. Upload progress is truncated, so 42.9 reads 'Uploading
     * 42%'.
     */
    override fun reducer() = BiFunction { _: BroadcastMessageUiState, result: Result ->
        when (result) {
            is GetQuotesResult.InFlight -> BroadcastMessageUiState.Loading()
            is GetQuotesResult.Success -> BroadcastMessageUiState.GetQuotesSuccess(result.quotes)
            is GetQuotesResult.NotFound -> BroadcastMessageUiState.BroadcastQuotesNotFound
            is GetQuotesResult.Error -> BroadcastMessageUiState.Error(result.throwable.message)
            is GetDoctorSubscribersCountResult.Found -> BroadcastMessageUiState.GetDoctorSubscribersFound(result.count)
            is GetDoctorSubscribersCountResult.NotFound -> BroadcastMessageUiState.GetDoctorSubscribersFound(0)
            is GetDoctorSubscribersCountResult.Error -> BroadcastMessageUiState.Error(result.throwable.message)
            is InputChangedResult -> BroadcastMessageUiState.InputChanged(result.isSendButtonEnable, result.attachedFileModel)
            is DetachFileSuccessResult -> BroadcastMessageUiState.FileDetached(result.attachedFileModel)
            is UploadFileResult.InProgress -> BroadcastMessageUiState.Loading("Uploading ${result.progressPercentage.toInt()}%")
            is UploadFileResult.Success -> BroadcastMessageUiState.FileUploadSuccess
            is UploadFileResult.Error -> BroadcastMessageUiState.FileUploadError(result.throwable.message)
            is GetAccessTokenResult.InFlight -> BroadcastMessageUiState.Loading()
            is GetAccessTokenResult.Error -> BroadcastMessageUiState.Error(result.message)
            is SendBroadcastResult.InFlight -> BroadcastMessageUiState.Loading()
            is SendBroadcastResult.Success -> BroadcastMessageUiState.SendBroadcastSuccess
            is SendBroadcastResult.Error -> BroadcastMessageUiState.Error(result.message)
            else -> {
                // Unmatched result types are logged and then thrown from the reducer.
                ErrorLogger.client.logCrash(Throwable("Unknown result: $result"))
                throw IllegalArgumentException("Unknown result: $result")
            }
        }
    }

    private fun initialLoadTransformer() = ObservableTransformer<BroadcastMessageUiIntent, Result> { uiIntent ->
        uiIntent.ofType(BroadcastMessageUiIntent.InitialLoad::class.java)
            .flatMap<Result> {
                // The count has no in-flight state of its own: the quotes' Loading covers both.
                Observable.merge(
                    broadcastRepository.getQuotes(GetQuotesAction()),
                    doctorSubscribersRepository.getDoctorSubscribersCount(GetDoctorSubscribersCountAction(it.doctorUid))
                        .filter { it !is GetDoctorSubscribersCountResult.InFlight }
                )
            }
    }

    private fun inputChangeTransformer() = ObservableTransformer<BroadcastMessageUiIntent, Result> { uiIntent ->
        uiIntent.ofType(BroadcastMessageUiIntent.InputChange::class.java)
            .map {
                // Something to send: text that is not blank, or an attachment.
                InputChangedResult(it.textMessage.isNotBlank() || it.attachedFileModel.fileData != null, it.attachedFileModel)
            }
    }

    /**
     * The intent carries nothing. Detaching always yields an empty attachment model whose file
     * data is null.
     */
    private fun detachFileTransformer() = ObservableTransformer<BroadcastMessageUiIntent, Result> { uiIntent ->
        uiIntent.ofType(BroadcastMessageUiIntent.DetachFile::class.java)
            .map { DetachFileSuccessResult(AttachedFileModel(null)) }
    }

    /**
     * The attachment, if any, is uploaded first; its storage path then goes with the text to the
     * backend, which puts the broadcast into the chosen group's chats.
     */
    private fun sendBroadcastTransformer() = ObservableTransformer<BroadcastMessageUiIntent, Result> { uiIntent ->
        uiIntent.ofType(BroadcastMessageUiIntent.SendBroadcast::class.java)
            .flatMap<Result> { sendBroadcast ->
                val fileData = sendBroadcast.fileData
                // Without an attachment, the text goes out at once with no storage path.
                if (fileData == null) {
                    sendBroadcast(sendBroadcast, null)
                } else {
                    // concatMap handles the upload's results in order, so the send for a Success
                    // starts only once that result arrives.
                    storageRepository.uploadFile(UploadFileAction(fileData.file, sendBroadcast.doctorUid))
                        .concatMap<Result> {
                            if (it is UploadFileResult.Success) {
                                // Success is emitted ahead of the send's own results, so the
                                // screen shows FileUploadSuccess before the token and send Loading
                                // states.
                                sendBroadcast(sendBroadcast, it.fileStoragePath).startWith(it)
                            } else {
                                // InProgress and Error pass through. An upload Error ends this
                                // flow without sending anything.
                                Observable.just(it)
                            }
                        }
                }
            }
    }

    /**
     * Requests a fresh token for every send. It then passes the token, the group filter, the
     * optional storage path, the text and the attachment's MIME type to the repository; the MIME
     * type is null when there is no file.
     */
    private fun sendBroadcast(sendBroadcast: BroadcastMessageUiIntent.SendBroadcast, fileStoragePath: String?): Observable<Result> =
        authRepository.getAccessToken(GetAccessTokenAction())
            .concatMap<Result> {
                if (it is GetAccessTokenResult.Success) {
                    // The filter map has a single entry: 'group' mapped to the chosen group's
                    // name.
                    broadcastRepository.sendBroadcast(
                        SendBroadcastAction(
                            it.accessToken,
                            sendBroadcast.doctorUid,
                            mapOf(GROUP_FILTER to sendBroadcast.patientsGroup.groupName),
                            fileStoragePath,
                            sendBroadcast.textMessage,
                            sendBroadcast.fileData?.mimeType
                        )
                    )
                } else {
                    // A token InFlight or Error is forwarded as it is, so the reducer shows
                    // Loading or the error and no broadcast is sent.
                    Observable.just(it)
                }
            }

    companion object {
        private const val GROUP_FILTER = "group"
    }
}
