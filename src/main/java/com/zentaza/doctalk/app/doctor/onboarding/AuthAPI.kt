/*
 * Wraps the task's completion listener in an Observable.create emitter. The account creation call
 * starts only on subscription, and BUFFER keeps the single emission until the subscriber requests
 * it.
 */
package com.zentaza.doctalk.app.doctor.onboarding

import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import rx.Emitter
import rx.Observable

/**
 * Firebase Auth calls of the onboarding screens as RxJava 1 streams: each emits the finished Task,
 * successful or not, then completes, so callers read the result or the exception from it.
 */
object AuthAPI {

    fun createUserWithEmailAndPassword(auth: FirebaseAuth, email: String, password: String): Observable<Task<AuthResult>> =
            Observable.create({ emitter ->
                auth.createUserWithEmailAndPassword(email, password).addOnCompleteListener { task ->
                    emitter.onNext(task)
                    emitter.onCompleted()
                }
            }, Emitter.BackpressureMode.BUFFER)
}
