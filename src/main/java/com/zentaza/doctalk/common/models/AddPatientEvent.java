package com.zentaza.doctalk.common.models;

/**
 * This is an event class
 * to observe when a patient
 * is being added. It contains a String
 * as a parameter which represents the uid
 * of the patient being added.
 */
public class AddPatientEvent {

    /**
     * Only the uid travels with the event; no other patient data.
     */
    public String uid;

    public AddPatientEvent(String uid) {
        this.uid = uid;
    }
}
