/*
 * Turns Firebase's callback-based token request into a one-shot stream of results; a missing user
 * and a failed request both end as Error.
 */
package com.zentaza.doctalk.app.doctor.repos.auth

import com.google.firebase.auth.FirebaseAuth
import com.zentaza.doctalk.common.extensions.rx.logIfError
import io.reactivex.Observable

/**
 * AuthService on Firebase Auth: the access token is the signed-in user's ID token. Emits InFlight,
 * then Success or Error, and never signals onError downstream.
 */
class FirebaseAuthService(private val firebaseAuth: FirebaseAuth) : AuthService {

    override fun getAccessToken(getAccessTokenAction: GetAccessTokenAction): Observable<GetAccessTokenResult> {
        // The cast in map widens Success so startWith can put InFlight ahead of it. onErrorReturn
        // comes last, so any failure from the token step becomes Error with the exception's
        // message.
        return Observable.create<String> { emitter ->
                    val user = firebaseAuth.currentUser
                    if (user == null) {
                        emitter.onError(IllegalStateException("No user is signed in"))
                    } else {
                        // false takes the cached token and lets Firebase refresh it only when it
                        // has expired.
                        user.getIdToken(false)
                                .addOnSuccessListener {
                                    emitter.onNext(it.token ?: "")
                                    emitter.onComplete()
                                }
                                .addOnFailureListener { emitter.onError(it) }
                    }
                }
                .map { GetAccessTokenResult.Success(it) as GetAccessTokenResult }
                .startWith(GetAccessTokenResult.InFlight)
                .logIfError()
                .onErrorReturn { GetAccessTokenResult.Error(it.message) }
    }
}
