// Stand-in for Gandalf's Alert (io.github.btkelly.gandalf.models): a message shown before the app goes on.
package io.github.btkelly.gandalf.models;

public class Alert {
    private final String message;

    public Alert(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
