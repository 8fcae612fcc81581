/*
 * A checked exception that takes a message and a stack trace from the caller, and that trace
 * replaces its own.
 */
package com.zentaza.doctalk.common.exceptions;

public class FirebaseExpiredTokenException extends Exception {
    public FirebaseExpiredTokenException(String message, StackTraceElement[] stackTraceElement) {
        super(message);
        setStackTrace(stackTraceElement);
    }
}
