/*
 * A plain bean with one nullable field, filled through its setter when a snapshot is read.
 */
package com.zentaza.doctalk.app.doctor.chat;

/**
 * The patient's subscription to the doctor, as stored at
 * patientSubscriptions/<patientUid>/<doctorUid>. endsAt is when it ends, in epoch milliseconds.
 */
public class Subscription {

    /**
     * A boxed Long, so a missing value stays null rather than zero.
     */
    private Long endsAt;

    /**
     * Firebase needs a no-argument constructor to deserialize snapshots.
     */
    public Subscription() {
    }

    public Long getEndsAt() {
        return endsAt;
    }

    public void setEndsAt(Long endsAt) {
        this.endsAt = endsAt;
    }
}
