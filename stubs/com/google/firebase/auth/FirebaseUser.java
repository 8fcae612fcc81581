// Stand-in for Firebase Auth: an account of the sign-in stand-in (uid, email, ID token); delete() removes
// it and signs it out, as the SDK does.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private final String uid;
    private final String email;
    final String password;
    final String idToken;

    FirebaseUser(String uid, String email, String password, String idToken) {
        this.uid = uid;
        this.email = email;
        this.password = password;
        this.idToken = idToken;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Ignores forceRefresh and always gives the same token, where the SDK can fetch a fresh one.
     */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return Tasks.forResult(new GetTokenResult(idToken));
    }

    public Task<Void> delete() {
        FirebaseAuth.delete(this);
        return Tasks.forResult(null);
    }
}
