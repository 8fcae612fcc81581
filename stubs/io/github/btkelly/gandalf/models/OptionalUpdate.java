// Stand-in for Gandalf's OptionalUpdate (io.github.btkelly.gandalf.models): versions below
// minimumVersionCode are offered an update; message says why.
package io.github.btkelly.gandalf.models;

public class OptionalUpdate {
    private final int minimumVersionCode;
    private final String message;

    public OptionalUpdate(int minimumVersionCode, String message) {
        this.minimumVersionCode = minimumVersionCode;
        this.message = message;
    }

    public int getMinimumVersionCode() {
        return minimumVersionCode;
    }

    public String getMessage() {
        return message;
    }
}
