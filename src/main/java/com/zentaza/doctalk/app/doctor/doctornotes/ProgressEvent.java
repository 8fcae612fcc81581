/*
 * RxBus event that carries upload progress as a whole percentage from 0 to 100.
 */
package com.zentaza.doctalk.app.doctor.doctornotes;

public class ProgressEvent {

    private final int progress;

    public ProgressEvent(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }
}
