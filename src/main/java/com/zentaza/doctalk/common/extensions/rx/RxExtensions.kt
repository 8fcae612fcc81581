package com.zentaza.doctalk.common.extensions.rx

import com.zentaza.doctalk.common.analytics.ErrorLogger
import com.google.firebase.FirebaseException
import com.google.firebase.storage.StorageException
import io.reactivex.CompletableObserver
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import rx.Completable
import rx.CompletableSubscriber
import rx.Observable
import rx.Subscriber
import rx.Subscription

/**
 * A helper method that logs errors for an observable and passes them on to the subscriber
 */
fun <T : Any?> Observable<T>.logIfError() : Observable<T> = this.lift {
    // it is the downstream subscriber; passing it to the Subscriber constructor
    // shares its subscription, so unsubscribing downstream also unsubscribes this one
    object : Subscriber<T>(it) {
        /**
         * Events are dropped once downstream has unsubscribed, so nothing is delivered after
         * cancellation.
         */
        override fun onNext(t: T) {
            if (!it.isUnsubscribed) {
                it.onNext(t)
            }
        }

        override fun onCompleted() {
            if (!it.isUnsubscribed) {
                it.onCompleted()
            }
        }

        override fun onError(e: Throwable) {
            // StorageException must be matched before FirebaseException because it is a subclass
            // of it. Swapping the branches would log storage errors as database errors.
            val throwable: Exception = when (e) {
                is StorageException -> DocTalkStorageException(throwable = e)
                is FirebaseException -> DocTalkDatabaseException(throwable = e)
                else -> DocTalkGenericException(throwable = e)
            }
            // Only the logged copy is wrapped. The original error is what the subscriber receives.
            ErrorLogger.client.logCrash(throwable)

            // Logging happens even when downstream has already unsubscribed.
            if (!it.isUnsubscribed) {
                it.onError(e)
            }
        }
    }

}

/**
 * A helper method that logs errors for a completable and passes them on to the subscriber
 */
fun Completable.logIfError() : Completable = this.lift {
    // Unlike the Observable version, this wrapper does not check for unsubscription before
    // forwarding.
    object : CompletableSubscriber {
        override fun onSubscribe(d: Subscription) {
            it.onSubscribe(d)
        }

        override fun onError(e: Throwable) {
            val throwable: Exception = when (e) {
                is StorageException -> DocTalkStorageException(throwable = e)
                is FirebaseException -> DocTalkDatabaseException(throwable = e)
                else -> DocTalkGenericException(throwable = e)
            }
            ErrorLogger.client.logCrash(throwable)
            it.onError(e)
        }

        override fun onCompleted() {
            it.onCompleted()
        }
    }
}

/**
 * A helper method that logs errors for an observable and passes them on to the observer
 */
fun <T : Any?> io.reactivex.Observable<T>.logIfError() : io.reactivex.Observable<T> = this.lift { observer ->
    object : Observer<T> {
        override fun onComplete() {
            observer.onComplete()
        }

        override fun onSubscribe(d: Disposable) {
            observer.onSubscribe(d)
        }

        override fun onNext(t: T) {
            observer.onNext(t)
        }

        override fun onError(e: Throwable) {
            val throwable: Exception = when (e) {
                is StorageException -> DocTalkStorageException(throwable = e)
                is FirebaseException -> DocTalkDatabaseException(throwable = e)
                else -> DocTalkGenericException(throwable = e)
            }
            ErrorLogger.client.logCrash(throwable)
            observer.onError(e)
        }
    }
}

/**
 * A helper method that logs errors for a completable and passes them on to the observer
 */
fun io.reactivex.Completable.logIfError() : io.reactivex.Completable = this.lift { observer ->
    object : CompletableObserver {

        override fun onComplete() {
            observer.onComplete()
        }

        override fun onSubscribe(d: Disposable) {
            observer.onSubscribe(d)
        }

        // Each error is logged once per subscription, so it is logged again on every resubscribe
        // or retry.
        override fun onError(e: Throwable) {
            val throwable: Exception = when (e) {
                is StorageException -> DocTalkStorageException(throwable = e)
                is FirebaseException -> DocTalkDatabaseException(throwable = e)
                else -> DocTalkGenericException(throwable = e)
            }
            ErrorLogger.client.logCrash(throwable)
            observer.onError(e)
        }
    }
}
