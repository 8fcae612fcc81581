// Stand-in for the copy of Gson that Intercom carries (io.intercom.com.google.gson): hands on to the
// served com.google.code.gson:gson.
package io.intercom.com.google.gson;

public final class GsonBuilder {

    /**
     * Unlike Gson's builder, no configuration methods.
     */
    public Gson create() {
        return new Gson(new com.google.gson.GsonBuilder().create());
    }
}
