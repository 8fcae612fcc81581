/*
 * Empty RxBus event, sent when a note upload finishes successfully.
 */
package com.zentaza.doctalk.app.doctor.doctornotes;

public class SuccessEvent {

    public SuccessEvent() {
    } // Default constructor
}
