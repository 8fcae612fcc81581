/*
 * Empty marker that the notes adapter sends on RxBus before it rebuilds the list from a snapshot.
 */
package com.zentaza.doctalk.app.doctor.doctornotes;

class DataInsertedEvent {

    DataInsertedEvent() {
    } // Default constructor
}
