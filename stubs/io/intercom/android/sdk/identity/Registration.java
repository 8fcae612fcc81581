// Stand-in for Intercom's Registration (io.intercom.android.sdk.identity): the id of a user to register.
package io.intercom.android.sdk.identity;

/**
 * Lacks Intercom's static Registration.create(); use new.
 */
public class Registration {

    private String userId;

    public Registration withUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public String getUserId() {
        return userId;
    }
}
