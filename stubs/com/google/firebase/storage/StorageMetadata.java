// Stand-in for Firebase Storage: an object's content type and custom metadata.
package com.google.firebase.storage;

import java.util.HashMap;
import java.util.Map;

public class StorageMetadata {
    private String contentType;
    private final Map<String, String> customMetadata = new HashMap<>();

    /**
     * Only content type and custom metadata are kept; size, name and times are not.
     */
    public String getContentType() {
        return contentType;
    }

    public String getCustomMetadata(String key) {
        return customMetadata.get(key);
    }

    public static class Builder {
        private final StorageMetadata metadata = new StorageMetadata();

        public Builder setContentType(String contentType) {
            metadata.contentType = contentType;
            return this;
        }

        public Builder setCustomMetadata(String key, String value) {
            metadata.customMetadata.put(key, value);
            return this;
        }

        public StorageMetadata build() {
            StorageMetadata built = new StorageMetadata();
            built.contentType = metadata.contentType;
            built.customMetadata.putAll(metadata.customMetadata);
            return built;
        }
    }
}
