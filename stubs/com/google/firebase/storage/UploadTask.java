// Stand-in for Firebase Storage: an upload into the stand-in's file store. It runs on the main thread
// in steps (a quarter of the bytes each) into "<object>.part", the upload session; each step reports
// progress; the last one moves the file in place, reports 100 % with metadata and download URL, and
// completes the task. cancel() between steps drops the partial file.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.firebase.FirebaseStandIns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {
    private final StorageReference reference;
    private final Callable<byte[]> content;
    private final StorageMetadata metadata;
    private final File part;
    private byte[] bytes;
    private int sent;

    UploadTask(StorageReference reference, Callable<byte[]> content, StorageMetadata metadata) {
        this.reference = reference;
        this.content = content;
        this.metadata = metadata;
        this.part = new File(reference.file().getPath() + ".part");
        FirebaseStandIns.onMain(this::step);
    }

    private void step() {
        if (canceled) {
            part.delete();
            return;
        }
        try {
            if (bytes == null) {
                bytes = content.call();
                part.getParentFile().mkdirs();
                new FileOutputStream(part).close();
            }
            int chunk = Math.min(bytes.length - sent, Math.max(1, (bytes.length + 3) / 4));
            try (FileOutputStream out = new FileOutputStream(part, true)) {
                out.write(bytes, sent, chunk);
            }
            sent += chunk;
        } catch (Exception e) {
            part.delete();
            // This fails at once with ERROR_UNKNOWN, where Firebase Storage retries for up to the
            // max upload retry time.
            source.trySetException(new StorageException(StorageException.ERROR_UNKNOWN, "Upload failed: " + e.getMessage(), e));
            return;
        }
        if (sent < bytes.length) {
            progress(new TaskSnapshot(sent, bytes.length, null));
            FirebaseStandIns.onMain(this::step);
            return;
        }
        File file = reference.file();
        if (!part.renameTo(file)) {
            source.trySetException(new StorageException(StorageException.ERROR_UNKNOWN, "Upload failed: cannot store " + file));
            return;
        }
        FirebaseStorage.metadata.put(reference.getPath(), metadata != null ? metadata : new StorageMetadata.Builder().build());
        TaskSnapshot done = new TaskSnapshot(sent, bytes.length, FirebaseStorage.metadata.get(reference.getPath()));
        progress(done);
        source.trySetResult(done);
    }

    public class TaskSnapshot {
        private final long bytesTransferred;
        private final long totalByteCount;
        private final StorageMetadata metadata;

        TaskSnapshot(long bytesTransferred, long totalByteCount, StorageMetadata metadata) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
            this.metadata = metadata;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }

        /** Known once the object is stored. */
        public StorageMetadata getMetadata() {
            return metadata;
        }

        /** The stored file's file:// URI, once the object is stored. */
        public Uri getDownloadUrl() {
            return metadata == null ? null : Uri.fromFile(reference.file());
        }

        public Uri getUploadSessionUri() {
            return Uri.fromFile(part);
        }

        public UploadTask getTask() {
            return UploadTask.this;
        }
    }

    static byte[] read(File file) throws IOException {
        return java.nio.file.Files.readAllBytes(file.toPath());
    }
}
