/*
 * A checked exception whose own stack trace is swapped for the one the caller passes with the
 * message.
 */
package com.zentaza.doctalk.common.exceptions;

public class FirebaseGeneralException extends Exception{
    public FirebaseGeneralException(String message, StackTraceElement[] stackTraceElement) {
        super(message);
        setStackTrace(stackTraceElement);
    }
}
