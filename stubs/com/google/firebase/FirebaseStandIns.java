// Stand-in for the Firebase Android SDKs: what the database, Firestore, Storage, Auth and Analytics
// stand-ins share. reset() is the one entry point for tests: it empties every store (database tree back
// to the server's data, Firestore documents, stored files, accounts and the signed-in user) and drops
// every listener, so that each test begins from a fresh server.
// Objects map to and from maps through Jackson, set up with the SDK's bean rules: public get/is
// getters and public fields are read; setters of any visibility, or else the field of a readable
// property, are written; @Exclude hides and @PropertyName renames; unknown keys are ignored; a Date
// stays a Date in the map (the database stores its millis, Firestore the Date); enum names are matched without regard to case (Firestore stats documents
// hold "aggregate"/"monthly" for the upper-case DoctorStatsType constants).
package com.google.firebase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.introspect.Annotated;
import com.fasterxml.jackson.databind.introspect.AnnotatedMember;
import com.fasterxml.jackson.databind.introspect.JacksonAnnotationIntrospector;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.fasterxml.jackson.databind.util.TokenBuffer;

import java.io.IOException;
import java.util.Date;
import java.util.Map;

public final class FirebaseStandIns {

    private FirebaseStandIns() {
    }

    /**
     * Lenient where the SDKs' mapper is strict: the SDK throws for a class with no properties to
     * write and for an enum name that differs from the constant, and logs a warning for an unknown
     * key; this mapper accepts all three.
     */
    public static final ObjectMapper MAPPER = JsonMapper.builder()
            .annotationIntrospector(new FirebaseAnnotations())
            .visibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE)
            .visibility(PropertyAccessor.GETTER, JsonAutoDetect.Visibility.PUBLIC_ONLY)
            .visibility(PropertyAccessor.IS_GETTER, JsonAutoDetect.Visibility.PUBLIC_ONLY)
            .visibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.PUBLIC_ONLY)
            .visibility(PropertyAccessor.SETTER, JsonAutoDetect.Visibility.ANY)
            .disable(MapperFeature.USE_GETTERS_AS_SETTERS)
            .enable(MapperFeature.ACCEPT_CASE_INSENSITIVE_ENUMS)
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
            .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS)
            .addModule(new SimpleModule().addSerializer(new StdSerializer<Date>(Date.class) {
                @Override
                public void serialize(Date value, JsonGenerator gen, SerializerProvider provider) throws IOException {
                    if (gen instanceof TokenBuffer) gen.writeEmbeddedObject(value);
                    else gen.writeNumber(value.getTime());
                }
            }))
            .build();

    /** The SDKs' own annotations, read as Jackson's ignore and rename markers. */
    private static class FirebaseAnnotations extends JacksonAnnotationIntrospector {
        @Override
        public boolean hasIgnoreMarker(AnnotatedMember m) {
            return m.hasAnnotation(com.google.firebase.database.Exclude.class)
                    || m.hasAnnotation(com.google.firebase.firestore.Exclude.class)
                    || super.hasIgnoreMarker(m);
        }

        @Override
        public com.fasterxml.jackson.databind.PropertyName findNameForSerialization(Annotated a) {
            String name = renamed(a);
            return name != null ? com.fasterxml.jackson.databind.PropertyName.construct(name)
                    : super.findNameForSerialization(a);
        }

        @Override
        public com.fasterxml.jackson.databind.PropertyName findNameForDeserialization(Annotated a) {
            String name = renamed(a);
            return name != null ? com.fasterxml.jackson.databind.PropertyName.construct(name)
                    : super.findNameForDeserialization(a);
        }

        private static String renamed(Annotated a) {
            com.google.firebase.database.PropertyName db = a.getAnnotation(com.google.firebase.database.PropertyName.class);
            if (db != null) return db.value();
            com.google.firebase.firestore.PropertyName fs = a.getAnnotation(com.google.firebase.firestore.PropertyName.class);
            return fs != null ? fs.value() : null;
        }
    }

    /** An object's properties as a map (null when the object maps to no properties). */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> toMap(Object bean) {
        return MAPPER.convertValue(bean, Map.class);
    }

    /** A plain value (maps, lists, numbers, strings...) as an instance of the given class. */
    public static <T> T fromValue(Object value, Class<T> type) {
        return MAPPER.convertValue(value, type);
    }

    /** Runs the callback on the main thread, later, as the SDKs deliver their events. */
    public static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** The server clock of the stand-ins. */
    public static long now() {
        return System.currentTimeMillis();
    }

    /** The running application, where a stand-in needs a Context the SDK finds on its own. */
    public static Context context() {
        return android.app.ActivityThread.currentApplication();
    }

    /** For tests: empties every Firebase stand-in store (the database keeps the server's data) and drops every listener. */
    public static void reset() {
        com.google.firebase.database.FirebaseDatabase.reset();
        com.google.firebase.firestore.FirebaseFirestore.reset();
        com.google.firebase.storage.FirebaseStorage.reset();
        com.google.firebase.auth.FirebaseAuth.reset();
    }
}
