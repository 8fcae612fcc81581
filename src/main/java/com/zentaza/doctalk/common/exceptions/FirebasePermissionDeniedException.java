/*
 * A checked exception that takes a message and replaces its own stack trace with the one the
 * caller hands in.
 */
package com.zentaza.doctalk.common.exceptions;

public class FirebasePermissionDeniedException extends Exception {
    public FirebasePermissionDeniedException(String message, StackTraceElement[] stackTraceElement) {
        super(message);
        setStackTrace(stackTraceElement);
    }
}
