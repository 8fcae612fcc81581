/*
 * Turns add-file screen intents into upload and cancel results, then reduces each result into a
 * screen state. Submit intents are checked for a file, a name and a date, in that order, before
 * the repository is asked to save. Cancel intents go straight to the repository. Both result
 * streams are merged in results and fed through reducer, which builds the new state from the
 * result alone and ignores the previous state. Date text from the form must match DATE_FORMAT to
 * be parsed into the upload action.
 */
package com.zentaza.doctalk.common.fileupload

import com.zentaza.doctalk.common.analytics.ErrorLogger
import com.zentaza.doctalk.common.core.BaseViewModel
import com.zentaza.doctalk.common.core.Result
import com.zentaza.doctalk.common.repos.fileupload.CancelFileUploadResult
import com.zentaza.doctalk.common.repos.fileupload.FileRepository
import com.zentaza.doctalk.common.repos.fileupload.FileUploadCanceledAction
import com.zentaza.doctalk.common.repos.fileupload.UploadFileAction
import com.zentaza.doctalk.common.repos.fileupload.UploadFileResult
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.functions.BiFunction
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter

class AddFileViewModel(
  private val fileRepository: FileRepository
) : BaseViewModel<AddFileUiIntent, AddFileUiState>() {

  /**
   * Each transformer filters its own intent type, so a submit or cancel intent reaches only one of
   * the two paths.
   */
  override fun results(uiIntents: Observable<AddFileUiIntent>): Observable<Result> {
    return Observable.merge(
        uiIntents.compose(uploadFileResultTransformer()),
        uiIntents.compose(cancelFileResultTransformer())
    )
  }

  override fun initialState(): AddFileUiState = AddFileUiState.InitialState

  override fun reducer() = BiFunction { _: AddFileUiState, result: Result ->
    when (result) {
      is UploadFileResult.InProgress -> AddFileUiState.FileUploadInProgress(result.progressPercentage)
      is FileDateValidationError -> AddFileUiState.InvalidDate(result.message)
      is FileInfoValidationError -> AddFileUiState.InvalidInfo(result.message)
      is FileNotSelectedError -> AddFileUiState.FileNotSelected(result.message)
      is UploadFileResult.Error -> AddFileUiState.Error(FILE_UPLOAD_FAILED_MSG)
      is UploadFileResult.Success -> AddFileUiState.FileUploadSuccess(FILE_UPLOAD_SUCCESS_MSG)
      is CancelFileUploadResult.Success -> AddFileUiState.FileUploadCancelled(UPLOAD_CANCELLED_MSG)
      is CancelFileUploadResult.Error -> AddFileUiState.FileUploadCancelledError(UPLOAD_CANCELED_ERROR)
      else -> {
        // Any result type not listed above is logged to the crash reporter before the exception is
        // thrown.
        ErrorLogger.client.logCrash(Throwable("Unknown result: $result"))
        throw IllegalArgumentException("Unknown result: $result")
      }
    }
  }

  private fun cancelFileResultTransformer(): ObservableTransformer<AddFileUiIntent, Result> =
      ObservableTransformer { uiIntent ->
        uiIntent.ofType(AddFileUiIntent.CancelButton::class.java)
            .map {
              FileUploadCanceledAction()
            }
            .flatMap {
              // flatMap keeps earlier cancel calls running, so a repeated tap starts another
              // repository call rather than replacing the first.
              fileRepository.cancelFileUpload()
            }
            .map {
              // The repository's error payload is replaced by the fixed UPLOAD_CANCELED_ERROR
              // text, while a success passes through unchanged.
              when (it) {
                is CancelFileUploadResult.Error -> CancelFileUploadResult.Error(UPLOAD_CANCELED_ERROR)
                else -> it
              }
            }
      }

  private fun uploadFileResultTransformer(): ObservableTransformer<AddFileUiIntent, Result> =
      ObservableTransformer { uiIntent ->
        uiIntent.ofType(AddFileUiIntent.SubmitButton::class.java)
            .flatMap { submitButton ->
              val fileDate = submitButton.fileDate
              val fileInfo = submitButton.name
              val file = submitButton.fileData

              // Checks stop at the first failure, so a submit with no file and an empty name
              // yields only FileNotSelectedError.
              when {
                // For FileCategory.REPORT this message reads "Please select a report to proceed".
                file == null -> Observable.just(FileNotSelectedError(submitButton.fileCategory.fileMissingError()))
                fileInfo.isEmpty() -> Observable.just(FileInfoValidationError(FILE_INFO_MISSING_ERROR))
                fileDate.isEmpty() -> Observable.just(FileDateValidationError(FILE_DATE_MISSING_ERROR))
                else -> fileRepository.saveFile(
                    createFileUploadAction(
                        submitButtonEvent = submitButton,
                        fileData = file
                    )
                )
              }
            }
            .map {
              // The repository's success payload is replaced by UPLOAD_SUCCEEDED_MSG, while
              // progress and error results pass through.
              when (it) {
                is UploadFileResult.Success -> UploadFileResult.Success(UPLOAD_SUCCEEDED_MSG)
                else -> it
              }
            }
      }

  private fun createFileUploadAction(
    submitButtonEvent: AddFileUiIntent.SubmitButton,
    fileData: FileData
  ) = with(submitButtonEvent) {
    // DATE_FORMAT expects a full month name, a two-digit day and a four-digit year, and text in
    // any other shape makes LocalDate.parse throw a DateTimeParseException.
    val formatter = DateTimeFormatter.ofPattern(DATE_FORMAT)
    UploadFileAction(
        name = name,
        description = description,
        fileDate = LocalDate.parse(submitButtonEvent.fileDate, formatter),
        origin = origin,
        file = fileData.file,
        mimeType = fileData.mimeType,
        fileCategory = fileCategory,
        uploadedBy = uploadedBy,
        fileSource = fileData.fileSource,
        doctorUid = doctorUid
    )
  }
}

private const val UPLOAD_CANCELED_ERROR = "Unable to cancel the file upload"
private const val FILE_UPLOAD_CANCELLED_ERROR = "Unable to cancel the file upload"
private const val FILE_UPLOAD_SUCCESS_MSG = "File upload completed"
private const val FILE_UPLOAD_FAILED_MSG = "Upload failed. Please try again."
private const val UPLOAD_SUCCEEDED_MSG = "File upload completed"
private const val UPLOAD_CANCELLED_MSG = "Upload Cancelled"
private const val FILE_DATE_MISSING_ERROR = "Please enter the date to proceed"
private const val FILE_INFO_MISSING_ERROR = "Please enter to proceed"
/**
 * Visible outside this file, and createFileUploadAction parses submitted dates with it.
 */
const val DATE_FORMAT = "MMMM dd, yyyy"

private fun FileCategory.fileMissingError(): String = "Please select a ${simpleName.toLowerCase()} to proceed"
