/*
 * A checked exception built from a message and a caller-supplied stack trace, which overrides the
 * trace it records itself.
 */
package com.zentaza.doctalk.common.exceptions;

public class FirebaseNetworkErrorException extends Exception{
    public FirebaseNetworkErrorException(String message, StackTraceElement[] stackTraceElement) {
        super(message);
        setStackTrace(stackTraceElement);
    }
}
