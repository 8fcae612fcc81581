/*
 * Converts between RxJava 1 and RxJava 2 streams through RxJavaInterop.
 */
@file:JvmName("RxMigrations")

package com.zentaza.doctalk.common.extensions.rx

import hu.akarnokd.rxjava.interop.RxJavaInterop
import io.reactivex.BackpressureStrategy
import io.reactivex.Completable

fun <T> rx.Observable<T>.toV2Observable() : io.reactivex.Observable<T> = RxJavaInterop.toV2Observable(this)

fun rx.Completable.toV2Completable() : Completable = RxJavaInterop.toV2Completable(this)


/**
 * When the V1 subscriber falls behind, LATEST keeps only the newest undelivered item.
 */
fun <T> io.reactivex.Observable<T>.toV1Observable() : rx.Observable<T> =
    RxJavaInterop.toV1Observable(this, BackpressureStrategy.LATEST)
