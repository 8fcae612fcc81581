/*
 * A checked exception that carries a message, with the stack trace given by the caller set in
 * place of its own.
 */
package com.zentaza.doctalk.common.exceptions;

public class FirebaseInvalidTokenException extends Exception{
    public FirebaseInvalidTokenException(String message, StackTraceElement[] stackTraceElement) {
        super(message);
        setStackTrace(stackTraceElement);
    }
}
