// Stand-in for Firebase Storage: an object's path in the stand-in's file store. Reads of a missing
// object fail with ERROR_OBJECT_NOT_FOUND.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StorageReference {
    private final List<String> segments;

    StorageReference(List<String> segments) {
        this.segments = Collections.unmodifiableList(segments);
    }

    public StorageReference child(String pathString) {
        List<String> childSegments = new ArrayList<>(segments);
        for (String s : pathString.split("/")) {
            if (!s.isEmpty()) childSegments.add(s);
        }
        return new StorageReference(childSegments);
    }

    public String getPath() {
        return "/" + String.join("/", segments);
    }

    /** The object's file: its whole path, URL-encoded, as the name (so "a" and "a/b" can both exist). */
    File file() {
        try {
            return new File(FirebaseStorage.folder(), URLEncoder.encode(String.join("/", segments), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public UploadTask putBytes(byte[] bytes) {
        return putBytes(bytes, null);
    }

    public UploadTask putBytes(byte[] bytes, StorageMetadata metadata) {
        return new UploadTask(this, () -> bytes, metadata);
    }

    public UploadTask putFile(Uri uri) {
        return putFile(uri, null);
    }

    public UploadTask putFile(Uri uri, StorageMetadata metadata) {
        return new UploadTask(this, () -> UploadTask.read(new File(uri.getPath())), metadata);
    }

    /**
     * The result is a file: Uri of the local copy, where Firebase Storage gives an https download
     * URL from its server.
     */
    public Task<Uri> getDownloadUrl() {
        StorageException missing = missing();
        return missing != null ? Tasks.forException(missing) : Tasks.forResult(Uri.fromFile(file()));
    }

    /**
     * The task is already finished when returned and its stream is open, unlike Firebase Storage,
     * which downloads in the background.
     */
    public StreamDownloadTask getStream() {
        StreamDownloadTask task = new StreamDownloadTask();
        StorageException missing = missing();
        try {
            if (missing != null) throw missing;
            task.source.setResult(task.new TaskSnapshot(new FileInputStream(file()), file().length()));
        } catch (IOException | StorageException e) {
            task.source.setException(e);
        }
        return task;
    }

    private StorageException missing() {
        return file().isFile() ? null
                : new StorageException(StorageException.ERROR_OBJECT_NOT_FOUND, "Object does not exist at location " + getPath());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StorageReference && ((StorageReference) other).segments.equals(segments);
    }

    @Override
    public int hashCode() {
        return segments.hashCode();
    }

    /**
     * The bucket part is fixed, where Firebase Storage puts the app's bucket name.
     */
    @Override
    public String toString() {
        return "gs://stand-in" + getPath();
    }
}
