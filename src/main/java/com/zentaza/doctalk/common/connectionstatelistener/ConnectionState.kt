/*
 * Three connection states: offline, online, or on a network without internet access.
 */
package com.zentaza.doctalk.common.connectionstatelistener

internal enum class ConnectionState {
    DISCONNECTED,
    CONNECTED_WITH_INTERNET,
    CONNECTED_WITHOUT_INTERNET
}
