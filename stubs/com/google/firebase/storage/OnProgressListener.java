// Stand-in for Firebase Storage: told of an upload's progress.
package com.google.firebase.storage;

public interface OnProgressListener<T> {
    void onProgress(T snapshot);
}
