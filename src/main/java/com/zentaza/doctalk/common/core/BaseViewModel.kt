/*
 * Turns UI intents into UI states: publish shares the intent stream with results(), then scan
 * folds each Result through reducer(), emitting initialState() first.
 */
package com.zentaza.doctalk.common.core

import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.functions.BiFunction

abstract class BaseViewModel<UiIntent, UiState> {
    fun bind() = ObservableTransformer<UiIntent, UiState> { uiIntents ->
        uiIntents.publish { results(it).scan(initialState(), reducer()) }
    }

    protected abstract fun initialState(): UiState

    protected abstract fun reducer(): BiFunction<UiState, Result, UiState>

    protected abstract fun results(uiIntents: Observable<UiIntent>): Observable<Result>
}
