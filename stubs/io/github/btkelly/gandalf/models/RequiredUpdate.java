// Stand-in for Gandalf's RequiredUpdate (io.github.btkelly.gandalf.models): versions below
// minimumVersionCode may not start; message says why.
package io.github.btkelly.gandalf.models;

public class RequiredUpdate {
    private final int minimumVersionCode;
    private final String message;

    public RequiredUpdate(int minimumVersionCode, String message) {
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
