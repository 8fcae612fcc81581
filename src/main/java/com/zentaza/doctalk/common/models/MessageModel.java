package com.zentaza.doctalk.common.models;

import android.app.Activity;

import com.zentaza.doctalk.common.firebase.FirebaseBranch;
import com.zentaza.doctalk.common.rx.DatabaseAPI;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

/**
 * This is a repository
 * for message related
 * database operations.
 */
public enum MessageModel {

    /**
     * A single enum constant serves as the shared instance.
     */
    INSTANCE;

    /**
     * This method can be used for
     * pushing and setting a Firebase
     * value in a single call.
     *
     * @param ref The reference to the database location.
     * @param object The object to be written into the location specified
     *               by 'ref' parameter above.
     * @param position The position of the item, passed back with the result.
     * @param <T> The type of object being written.
     * @return Observable stream with information about the updated item.
     */
    public <T> Observable<Map<String, Object>> pushAndSetValue(DatabaseReference ref, T object, Integer position) {
        // Nothing runs until subscription, and each subscription generates a new push key and
        // writes a new child. The key is created locally before the write, so it exists even if
        // the write later fails.
        return Observable.create(subscriber -> {
            String key = ref.push().getKey();
            ref
                    .child(key)
                    .setValue(object)
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            // On success the map holds the new key under "uid", the written object
                            // under "message", and the caller's position under "position".
                            Map<String, Object> result = new HashMap<>();
                            result.put("uid", key);
                            result.put("message", object);
                            result.put("position", position);
                            subscriber.onNext(result);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(task.getException());
                        }
                    });
        });
    }

    /**
     * This method can be used for
     * pushing and setting a Firebase
     * value in a single call.
     *
     * @param ref The reference to the database location.
     * @param object The object to be written into the location specified
     *               by 'ref' parameter above.
     * @param prescriptionObject The map emitted once the write succeeds.
     * @param <T> The type of object being written.
     * @return Observable stream with information about the updated item.
     */
    public <T> Observable<Map<String, Object>> pushAndSetPrescription(DatabaseReference ref, T object, Map<String, Object> prescriptionObject) {
        // Each subscription pushes and writes a new child.
        return Observable.create(subscriber -> {
            String key = ref.push().getKey();
            ref
                    .child(key)
                    .setValue(object)
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            // Emits the caller's map unchanged, so the generated push key is not
                            // reported to the subscriber.
                            subscriber.onNext(prescriptionObject);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(task.getException());
                        }
                    });
        });
    }

    /**
     * This method is used for updating
     * children in the database location
     * provided.
     *
     * @param ref The reference to the database location.
     * @param object The object that has to be updated
     *               into the database location provided above (ref parameter).
     * @param message The local model of the object being modified.
     * @return Observable stream with information about the updated item.
     */
    public Observable<Message> updateChildren(DatabaseReference ref, Map<String, Object> object, Message message) {
        // Emits the given message once on success; onCompleted is never called, so operators that
        // wait for completion never finish.
        return Observable.create(subscriber -> {
            ref.updateChildren(object)
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            subscriber.onNext(message);
                        } else {
                            subscriber.onError(task.getException());
                        }
                    });
        });
    }

    /**
     * This method is used for
     * updating an item in the database
     * using an activity reference.
     *
     * @param ref The reference to the location inside the database.
     * @param object The object that has to be updated
     *               into the database location provided above (ref parameter).
     * @param message The local model of the object being modified.
     * @param activity The activity from which this observable stream is subscribed.
     * @return Observable stream with information about the updated item.
     */
    public Observable<Message> updateChildren(DatabaseReference ref, Map<String, Object> object, Message message, Activity activity) {
        return Observable.create(subscriber -> {
            ref.updateChildren(object)
                    .addOnCompleteListener(activity, task -> {
                        if (task.isSuccessful()) {
                            subscriber.onNext(message);
                        } else {
                            subscriber.onError(task.getException());
                        }
                    });
        });
    }

    /**
     * This method is used for
     * getting an observable
     * stream with the information
     * as to whether a conversation
     * exists between two users
     * or not.
     *
     * @param key1 The key of the one of the two users.
     * @param key2 The key of the second user.
     * @return Observable stream with Boolean value.
     */
    public Observable<Boolean> checkMessagesExist(String key1, String key2) {
        // The node name is key1, then "|", then key2, so argument order matters: "a" and "b" check
        // "a|b", never "b|a".
        return DatabaseAPI.INSTANCE
                .observeSingleValue(FirebaseDatabase.getInstance()
                        .getReference()
                        .child(FirebaseBranch.MESSAGES.getSimpleName())
                        .child(key1 + "|" + key2)
                )
                .map(DataSnapshot::exists);
    }

    /**
     * This method is used for
     * fetching the appointment
     * number associated with
     * the doctor (specified uid parameter).
     *
     * @return Observable stream with the result of the query as a string.
     */
    public Observable<String> getAppointmentNumber(String key) {
        // A missing node, a value that is not a string, or any read error all produce a single
        // null emission instead of an error.
        return DatabaseAPI.INSTANCE
                .observeSingleValue(FirebaseDatabase.getInstance()
                        .getReference()
                        .child(FirebaseBranch.DOCTOR_APPOINTMENTS.getSimpleName())
                        .child(key))
                .flatMap(new Func1<DataSnapshot, Observable<? extends String>>() {
                    @Override
                    public Observable<? extends String> call(DataSnapshot dataSnapshot) {
                        // The cast throws for a non-string value, and onErrorReturn turns that
                        // failure into null.
                        return Observable.just((String) dataSnapshot.getValue());
                    }
                })
                .onErrorReturn(throwable -> null);
    }

}
