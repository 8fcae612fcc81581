package com.zentaza.doctalk.common.extensions.rx

/**
 * An enum that describes the location of Firebase's local vs. remote persistence
 */
enum class FirebaseLocation {
    /**
     * Declaration order fixes ordinals, so REMOTE is 0 and LOCAL is 1.
     */
    REMOTE, LOCAL
}
