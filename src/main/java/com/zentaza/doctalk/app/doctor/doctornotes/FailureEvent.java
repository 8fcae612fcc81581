/*
 * Empty RxBus event, sent when a note upload fails or its file cannot be read.
 */
package com.zentaza.doctalk.app.doctor.doctornotes;

public class FailureEvent {

    public FailureEvent() {
    } // Default constructor
}
