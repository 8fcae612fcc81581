/*
 * Turns the notes screen's intents into repository results and folds each result into the next UI
 * state for notes keyed by doctor and patient uid. results splits the one intent stream into a
 * load path and a save path. Each path maps its intent to an action and flat-maps it through
 * NotesRepository. The merged results feed reducer. The save path answers locally with
 * NothingChangedResult when the edit changes nothing.
 */
package com.zentaza.doctalk.app.doctor.doctornotes

import com.zentaza.doctalk.app.doctor.repos.notes.GetTextNotesAction
import com.zentaza.doctalk.app.doctor.repos.notes.GetTextNotesResult
import com.zentaza.doctalk.app.doctor.repos.notes.NotesRepository
import com.zentaza.doctalk.app.doctor.repos.notes.SaveTextNotesAction
import com.zentaza.doctalk.app.doctor.repos.notes.SaveTextNotesResult
import com.zentaza.doctalk.common.analytics.ErrorLogger
import com.zentaza.doctalk.common.core.BaseViewModel
import com.zentaza.doctalk.common.core.Result

import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.functions.BiFunction

class TextNotesViewModel(private val notesRepo: NotesRepository) :
  BaseViewModel<TextNotesUiIntent, TextNotesUiState>() {

  /**
   * Both transformers subscribe to the same intents and each filters by its own intent type, so
   * each intent reaches only one path. merge forwards results from both paths in the order they
   * are emitted.
   */
  override fun results(uiIntents: Observable<TextNotesUiIntent>): Observable<Result> {
    return Observable.merge(
      uiIntents.compose(saveTextNotesResultTransformer()),
      uiIntents.compose(getTextNotesResultTransformer())
    )
  }

  override fun initialState(): TextNotesUiState = TextNotesUiState.InitialState

  override fun reducer(): BiFunction<TextNotesUiState, Result, TextNotesUiState> {
    // previousState is never read, so the new state depends only on the type of the result. An
    // unlisted result type is logged and then thrown, which errors the state stream.
    return BiFunction { previousState, result ->
      when (result) {
        is GetTextNotesResult.InFlight ->
          TextNotesUiState.Loading
        is GetTextNotesResult.Found ->
          TextNotesUiState.ShowNotes(result.notes)
        is GetTextNotesResult.NotFound ->
          TextNotesUiState.EmptyNotes
        is GetTextNotesResult.Error ->
          TextNotesUiState.ShowMessageAndExit(GET_NOTES_ERROR_MSG)
        is SaveTextNotesResult.InFlight ->
          TextNotesUiState.Loading
        is SaveTextNotesResult.Success ->
          TextNotesUiState.ShowMessageAndExit(SAVE_NOTES_SUCCESS_MSG)
        is SaveTextNotesResult.Error ->
          TextNotesUiState.Error(SAVE_NOTES_ERROR_MSG)
        is NothingChangedResult ->
          TextNotesUiState.NotesUnchanged
        else -> {
          ErrorLogger.client.logCrash(Throwable("Unknown result: $result"))
          throw IllegalAccessException("Unknown result: $result")
        }
      }
    }
  }

  /**
   * flatMap does not cancel earlier loads, so results of overlapping loads can interleave.
   */
  private fun getTextNotesResultTransformer(): ObservableTransformer<TextNotesUiIntent, Result> {
    return ObservableTransformer { uiIntent ->
      uiIntent.ofType(TextNotesUiIntent.GetTextNotes::class.java)
        .map {
          GetTextNotesAction(
            doctorUid = it.doctorUid,
            patientUid = it.patientUid
          )
        }
        .flatMap(notesRepo::getTextNotes)
    }
  }

  private fun saveTextNotesResultTransformer(): ObservableTransformer<TextNotesUiIntent, Result> {
    return ObservableTransformer { uiIntent ->
      uiIntent.ofType(TextNotesUiIntent.SaveTextNotes::class.java)
        .map {
          // Both sides are trimmed before comparing, so whitespace-only edits count as unchanged.
          // For example, "abc" and "abc  " compare equal.
          it.copy(
            previousNotes = it.previousNotes?.trim(),
            updatedNotes = it.updatedNotes.trim()
          )
        }
        .flatMap {
          // Destructuring binds by the data class's declared property order, not by name.
          val (previousNotes, updatedNotes) = it
          if (updatedNotes.isBlank() && (previousNotes == null || previousNotes.isBlank())) {
            Observable.just(NothingChangedResult())
          } else if (updatedNotes == previousNotes) {
            Observable.just(NothingChangedResult())
          } else {
            // it is the trimmed copy, so the trimmed text is saved.
            notesRepo.saveTextNotes(
              SaveTextNotesAction(
                notes = it.updatedNotes,
                patientUid = it.patientUid,
                doctorUid = it.doctorUid
              )
            )
          }
        }
    }
  }

  companion object {
    /**
     * A failed load exits through ShowMessageAndExit, while a failed save uses Error and keeps the
     * screen.
     */
    const val GET_NOTES_ERROR_MSG = "Unable to get notes. Please try again later."
    const val SAVE_NOTES_ERROR_MSG = "Unable to save notes. Please try again."
    const val SAVE_NOTES_SUCCESS_MSG = "Notes saved!"
  }
}
