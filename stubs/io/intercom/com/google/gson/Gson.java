// Stand-in for the copy of Gson that Intercom carries (io.intercom.com.google.gson): JSON writing and
// reading done by the served com.google.code.gson:gson.
package io.intercom.com.google.gson;

public final class Gson {

    private final com.google.gson.Gson delegate;

    /**
     * Unlike Gson, no public constructor: build through GsonBuilder.
     */
    Gson(com.google.gson.Gson delegate) {
        this.delegate = delegate;
    }

    public String toJson(Object src) {
        return delegate.toJson(src);
    }

    public <T> T fromJson(String json, Class<T> classOfT) {
        return delegate.fromJson(json, classOfT);
    }
}
