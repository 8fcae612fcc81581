/*
 * Carries one child-listener callback from the Realtime Database as a single value, so one stream
 * can emit all four kinds of change.
 */
package com.zentaza.doctalk.common.firebase

import com.google.firebase.database.DataSnapshot

/**
 * One child event of a Realtime Database query: the child, what happened to it, and the key of
 * the child before it in the query's order (null when it is first, or for a removal).
 */
class FirebaseChildEvent(
        val dataSnapshot: DataSnapshot,
        val eventType: EventType,
        val previousChildName: String?
) {
    enum class EventType { ADDED, CHANGED, REMOVED, MOVED }
}
