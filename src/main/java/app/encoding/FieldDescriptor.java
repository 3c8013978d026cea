/*
 * Describes one serializable field by its name plus annotation instances, keyed by annotation
 * type. A descriptor is made bare with of or through Builder, which collects annotations. Equality
 * and hash combine the name and the property map, so two descriptors with the same name but
 * different annotations are not equal.
 */
package app.encoding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Description of a field that can be serialized by an {@link ObjectEncoder}
 *
 */
public final class FieldDescriptor {

    private final String name;

    @NonNull
    private final Map<Class<?>, Object> properties;

    private FieldDescriptor(@NonNull String name, @NonNull Map<Class<?>, Object> properties) {
        this.name = name;
        this.properties = properties;
    }

    @NonNull
    public static Builder builder(@NonNull String name) {
        return new Builder(name);
    }

    @NonNull
    public static FieldDescriptor of(@NonNull String name) {
        return new FieldDescriptor(name, Collections.<Class<?>, Object>emptyMap());
    }

    @NonNull
    public String getName() {
        return name;
    }

    /**
     * A getter method to get additional information that is present on the field from an annotation.
     * Clients can only add annotations using {@link Builder#addProperty} method.
     */
    @Nullable
    public <T extends Annotation> T getAnnotation(@NonNull Class<T> annotationType) {
        //noinspection unchecked
        return (T) properties.get(annotationType);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FieldDescriptor)) return false;

        FieldDescriptor that = (FieldDescriptor) o;

        return name.equals(that.name) && properties.equals(that.properties);
    }

    @Override
    public int hashCode() {
        // Uses the same two parts as equals, so equal descriptors hash alike.
        int result = name.hashCode();
        result = 31 * result + properties.hashCode();
        return result;
    }

    @NonNull
    @Override
    public String toString() {
        // Only the annotation values are printed, not their type keys.
        return "FieldDescriptor{"
                + "name=" + name
                + ", properties=" + properties.values()
                + "}";
    }

    public static final class Builder {

        @Nullable
        private Map<Class<?>, Object> properties = null;

        private final String name;

        Builder(String name) {
            this.name = name;
        }

        @NonNull
        public FieldDescriptor build() {
            return new FieldDescriptor(
                    name,
                    properties == null
                            ? Collections.<Class<?>, Object>emptyMap()
                            : Collections.unmodifiableMap(new HashMap<>(properties)));
        }

        @NonNull
        public <T extends Annotation> Builder addProperty(@NonNull T annotation) {
            if (properties == null) {
                properties = new HashMap<>();
            }
            // A second annotation of the same type replaces the first.
            properties.put(annotation.annotationType(), annotation);
            return this;
        }
    }
}
