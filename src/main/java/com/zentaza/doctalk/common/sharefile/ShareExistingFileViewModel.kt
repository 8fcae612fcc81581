/*
 * Turns share-button intents into a request to save an existing file into chats, then folds the
 * repository's results into a UI state. In results, intents pass through
 * shareExistingFileTransformer. The reducer maps InFlight, Error and Success to Loading, Error and
 * Success, and it never reads the previous state.
 */
package com.zentaza.doctalk.common.sharefile

import com.zentaza.doctalk.common.analytics.ErrorLogger
import com.zentaza.doctalk.common.core.BaseViewModel
import com.zentaza.doctalk.common.core.Result
import com.zentaza.doctalk.common.fileupload.FileCategory
import com.zentaza.doctalk.common.models.File
import com.zentaza.doctalk.common.repos.messages.MessagesRepository
import com.zentaza.doctalk.common.repos.messages.SaveFileInChatsAction
import com.zentaza.doctalk.common.repos.messages.SaveFileInChatsResult
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.functions.BiFunction

class ShareExistingFileViewModel constructor(
	private val messagesRepository: MessagesRepository
) : BaseViewModel<ShareExistingFileUiIntent, ShareExistingFileUiState>() {

	override fun results(uiIntents: Observable<ShareExistingFileUiIntent>): Observable<Result> {
		return uiIntents.compose(shareExistingFileTransformer())
	}

	override fun initialState(): ShareExistingFileUiState {
		return ShareExistingFileUiState.InitialState
	}

	override fun reducer(): BiFunction<ShareExistingFileUiState, Result, ShareExistingFileUiState> {
		// Any result other than the three save outcomes is logged and then thrown, which ends the
		// state stream with an error instead of keeping the current state.
		return BiFunction { _, result ->
			when (result) {
				is SaveFileInChatsResult.InFlight -> ShareExistingFileUiState.Loading
				is SaveFileInChatsResult.Error -> ShareExistingFileUiState.Error(result.throwable.message)
				is SaveFileInChatsResult.Success -> ShareExistingFileUiState.Success
				else -> {
					ErrorLogger.client.logCrash(Throwable("Unknown result: $result"))
					throw IllegalAccessException("Unknown result: $result")
				}
			}
		}
	}

	private fun shareExistingFileTransformer(): ObservableTransformer<ShareExistingFileUiIntent, Result> =
			ObservableTransformer { uiIntent ->
				uiIntent
						.ofType(ShareExistingFileUiIntent.ShareButton::class.java)
						.map {              // File type 1 is a prescription, anything else a report
							val category = if (it.file.type == File.PRESCRIPTION)
								FileCategory.PRESCRIPTION
							else FileCategory.REPORT
							SaveFileInChatsAction(it.file, it.sharedBy, it.patientUid, it.doctorUid, category)
						}
						.flatMap { messagesRepository.saveFileInChats(it) }
			}

}
