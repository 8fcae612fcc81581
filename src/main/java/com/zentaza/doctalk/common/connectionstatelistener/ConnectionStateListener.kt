/*
 * Wraps ReactiveNetwork's connectivity stream for the given context and passes on only fully
 * connected and disconnected events, so states in between, such as connecting or suspended, never
 * reach subscribers.
 */
package com.zentaza.doctalk.common.connectionstatelistener

import android.content.Context
import android.net.NetworkInfo
import com.github.pwittchen.reactivenetwork.library.Connectivity
import com.github.pwittchen.reactivenetwork.library.ReactiveNetwork
import rx.Observable

class ConnectionStateListener(private val context: Context) {

    fun listen(): Observable<Connectivity> = ReactiveNetwork
            .observeNetworkConnectivity(context)
            .filter { connectivity ->
                connectivity.state == NetworkInfo.State.CONNECTED
                        || connectivity.state == NetworkInfo.State.DISCONNECTED
            }
}
