/*
 * Represents the outcome of building a share message as one of two subclasses, Failure or Success,
 * each carrying a mutable message string, so a receiver tells the outcomes apart by type.
 */
package com.zentaza.doctalk.common.repos.doctorprofiles;

public abstract class ShareSubscriptionCodeResult {
    /**
     * Holds the explanation built when the doctor has no subscription code.
     */
    public static final class Failure extends ShareSubscriptionCodeResult {
        private String message;

        public Failure(String message) {
            this.message = message;
        }

        public final String getMessage() {
            return message;
        }

        public final void setMessage(String message) {
            this.message = message;
        }
    }
    public static final class Success extends ShareSubscriptionCodeResult {
        private String message;

        public Success(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }

        public final void setMessage(String message) {
            this.message = message;
        }
    }
}
