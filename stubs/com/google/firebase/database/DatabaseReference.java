// Stand-in for Firebase Realtime Database: a location in the in-memory tree, where values are written.
// Writes land at once and their Tasks complete at once (the stand-in is its own server).
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.security.SecureRandom;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static long pushCounter = new SecureRandom().nextLong() >>> 20;

    DatabaseReference(List<String> path) {
        super(Collections.unmodifiableList(path));
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(Store.split(pathString));
        return new DatabaseReference(childPath);
    }

    /** A child under a new key: the time of the push, then a counter, so keys sort in push order. */
    public DatabaseReference push() {
        return child(nextPushKey());
    }

    private static synchronized String nextPushKey() {
        StringBuilder key = new StringBuilder();
        // Device clock only; the SDK uses its estimate of the server's time.
        long time = com.google.firebase.FirebaseStandIns.now();
        for (int i = 0; i < 8; i++, time >>>= 6) key.insert(0, PUSH_CHARS.charAt((int) (time & 63)));
        // One counter for all pushes, where the SDK draws 12 random characters afresh each
        // millisecond and increments them only within one.
        long count = ++pushCounter;
        StringBuilder suffix = new StringBuilder();
        for (int i = 0; i < 12; i++, count >>>= 6) suffix.insert(0, PUSH_CHARS.charAt((int) (count & 63)));
        return key.append(suffix).toString();
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public Task<Void> setValue(Object value) {
        Store.write(path, value);
        return done();
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /** Each key is a path below this location ("a/b" or "/a/b"); a null value deletes. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        List<Map.Entry<List<String>, Object>> writes = new ArrayList<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            List<String> childPath = new ArrayList<>(path);
            childPath.addAll(Store.split(e.getKey()));
            writes.add(new AbstractMap.SimpleImmutableEntry<>(childPath, e.getValue()));
        }
        Store.write(writes);
        return done();
    }

    private static Task<Void> done() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DatabaseReference && ((DatabaseReference) other).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    /** The location's URL on the stand-in. */
    @Override
    public String toString() {
        return "https://stand-in.firebaseio.local/" + String.join("/", path);
    }
}
