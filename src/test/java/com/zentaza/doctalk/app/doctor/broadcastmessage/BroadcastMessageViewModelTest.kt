/*
 * Checks the broadcast view model's send-button rule in isolation. Four InputChange intents go
 * through bind(), and the InputChanged states that come out are collected. Every repository is
 * backed by a stub that never emits, so no quotes, subscriber count, upload or access token reach
 * the stream. Only the input rule decides the states.
 */
package com.zentaza.doctalk.app.doctor.broadcastmessage

import com.zentaza.doctalk.app.doctor.repos.auth.AuthRepository
import com.zentaza.doctalk.app.doctor.repos.auth.AuthService
import com.zentaza.doctalk.app.doctor.repos.auth.GetAccessTokenAction
import com.zentaza.doctalk.app.doctor.repos.auth.GetAccessTokenResult
import com.zentaza.doctalk.app.doctor.repos.doctorSubscribers.DoctorSubscribersDao
import com.zentaza.doctalk.app.doctor.repos.doctorSubscribers.DoctorSubscribersRepository
import com.zentaza.doctalk.app.doctor.repos.doctorSubscribers.GetDoctorSubscribersCountAction
import com.zentaza.doctalk.app.doctor.repos.doctorSubscribers.GetDoctorSubscribersCountResult
import com.zentaza.doctalk.common.fileupload.FileData
import com.zentaza.doctalk.common.fileupload.FileSource
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.File

class BroadcastMessageViewModelTest {
    /** Only the input rule runs here: every repository is left silent. */
    private val viewModel = BroadcastMessageViewModel(
        DoctorSubscribersRepository(object : DoctorSubscribersDao {
            override fun getDoctorSubscribersCount(action: GetDoctorSubscribersCountAction) =
                Observable.never<GetDoctorSubscribersCountResult>()
        }),
        BroadcastMessageRepository(object : BroadcastMessageDao {
            override fun getQuotes(getQuotesAction: GetQuotesAction) = Observable.never<GetQuotesResult>()
        }, object : BroadcastMessageService {
            // This service returns an rx.Observable, the RxJava 1 type, unlike the RxJava 2 stubs
            // around it.
            override fun sendBroadcast(accessToken: String?, doctorUid: String, sendBroadcastServiceAction: SendBroadcastServiceAction) =
                rx.Observable.never<Void>()
        }),
        StorageRepository(object : FileStore {
            override fun uploadFile(uploadFileAction: UploadFileAction) = Observable.never<UploadFileResult>()
        }),
        AuthRepository(object : AuthService {
            override fun getAccessToken(getAccessTokenAction: GetAccessTokenAction) = Observable.never<GetAccessTokenResult>()
        })
    )

    @Test
    fun sendIsEnabledForNonBlankTextOrAnAttachment() {
        val none = AttachedFileModel(null)
        val picture = AttachedFileModel(FileData(File("picture.jpg"), "image/jpeg", FileSource.GALLERY))
        // just() completes after its four items; toList() and blockingGet then rely on the bound
        // stream completing once these inputs are handled.
        val enabled = Observable.just(
            BroadcastMessageUiIntent.InputChange("", none),
            BroadcastMessageUiIntent.InputChange("  \n", none),
            BroadcastMessageUiIntent.InputChange("Hello", none),
            BroadcastMessageUiIntent.InputChange("", picture)
        ).compose(viewModel.bind())
            .ofType(BroadcastMessageUiState.InputChanged::class.java)
            .map { it.isSendButtonEnabled }
            .toList().blockingGet()
        // Empty and whitespace-only text both count as blank and disable send. "Hello" enables it,
        // and an attached picture enables it even with empty text.
        assertEquals(listOf(false, false, true, true), enabled)
    }
}
