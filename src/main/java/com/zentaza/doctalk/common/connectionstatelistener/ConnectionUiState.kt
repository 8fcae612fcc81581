package com.zentaza.doctalk.common.connectionstatelistener

/**
 * Internal state used to decide what the UI should show.
 */
enum class ConnectionUiState {
    /**
     * HIDE shows no connection indicator, unlike the three visible states.
     */
    HIDE,
    CONNECTING,
    CONNECTED,
    DISCONNECTED
}
