/*
 * One subject inside a singleton is fed by send and handed out by toObserverable, so every caller
 * in the process shares the same stream.
 */
package com.zentaza.doctalk.common.rx

import rx.Observable
import rx.subjects.PublishSubject
import rx.subjects.SerializedSubject

/**
 * App-wide event bus: every event sent reaches the observers subscribed at that moment.
 */
object RxBus {

    /**
     * SerializedSubject serialises onNext calls that come from several threads, as a bare
     * PublishSubject requires of its callers.
     */
    private val bus = SerializedSubject<Any, Any>(PublishSubject.create())

    fun send(event: Any) {
        bus.onNext(event)
    }

    fun toObserverable(): Observable<Any> = bus

    fun hasObservers(): Boolean = bus.hasObservers()
}
