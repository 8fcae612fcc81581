/*
 * Singleton that returns a new random version-4 UUID string on each call.
 */
package com.zentaza.doctalk.common.helpers;

import java.util.UUID;

public enum RandomUUIDGenerator {

    INSTANCE;

    public String getNewUniqueIdentifier() {
        return UUID.randomUUID().toString();
    }
}
