// Stand-in for Firebase Auth, a sign-in service: accounts (email and password) kept in memory for the
// process, each with a generated uid and ID token; one signed-in user at a time. Sign-up refuses a
// malformed email, a password under 6 characters and a taken email; sign-in refuses an unknown email
// and a wrong password, with the SDK's exception types.
// For tests and the backend stand-in: createUser(email, password) adds an account without signing in,
// uidForIdToken(token) tells whose token a request carries; FirebaseStandIns.reset() forgets all.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final Map<String, FirebaseUser> accounts = new ConcurrentHashMap<>();

    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        try {
            FirebaseUser user = createUser(email, password);
            currentUser = user;
            // Completes at once; the SDK's task completes only after the server answers.
            return Tasks.forResult(() -> user);
        } catch (FirebaseAuthException e) {
            return Tasks.forException(e);
        }
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        // A null email throws NullPointerException here; the SDK rejects a null or empty email
        // with IllegalArgumentException before any lookup.
        FirebaseUser user = accounts.get(email.toLowerCase());
        if (user == null) {
            return Tasks.forException(new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND",
                    "There is no user record corresponding to this identifier."));
        }
        if (!user.password.equals(password)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD",
                    "The password is invalid."));
        }
        currentUser = user;
        return Tasks.forResult(() -> user);
    }

    public void signOut() {
        currentUser = null;
    }

    /** An account, not signed in (for tests and the start). */
    public static FirebaseUser createUser(String email, String password) throws FirebaseAuthException {
        if (email == null || !EMAIL.matcher(email).matches()) {
            throw new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL", "The email address is badly formatted.");
        }
        if (password == null || password.length() < 6) {
            throw new FirebaseAuthWeakPasswordException("ERROR_WEAK_PASSWORD", "The password must be 6 characters long or more.");
        }
        FirebaseUser user = new FirebaseUser(UUID.randomUUID().toString().replace("-", "").substring(0, 28),
                email, password, UUID.randomUUID().toString());
        if (accounts.putIfAbsent(email.toLowerCase(), user) != null) {
            throw new FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE",
                    "The email address is already in use by another account.");
        }
        return user;
    }

    /** For FirebaseUser.delete(). */
    static void delete(FirebaseUser user) {
        accounts.values().remove(user);
        if (INSTANCE.currentUser == user) INSTANCE.currentUser = null;
    }

    /** The uid of the account whose ID token this is, or null. */
    public static String uidForIdToken(String idToken) {
        for (FirebaseUser user : accounts.values()) {
            if (user.idToken.equals(idToken)) return user.getUid();
        }
        return null;
    }

    /** For com.google.firebase.FirebaseStandIns.reset() (tests). */
    public static void reset() {
        accounts.clear();
        INSTANCE.currentUser = null;
    }
}
