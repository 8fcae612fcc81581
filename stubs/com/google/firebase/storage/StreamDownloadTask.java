// Stand-in for Firebase Storage: a stored object opened as a stream (done at once).
package com.google.firebase.storage;

import java.io.InputStream;

public class StreamDownloadTask extends StorageTask<StreamDownloadTask.TaskSnapshot> {

    StreamDownloadTask() {
    }

    public class TaskSnapshot {
        private final InputStream stream;
        private final long total;

        TaskSnapshot(InputStream stream, long total) {
            this.stream = stream;
            this.total = total;
        }

        public InputStream getStream() {
            return stream;
        }

        public long getTotalByteCount() {
            return total;
        }
    }
}
