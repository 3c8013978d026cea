package app.encoding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

/**
 * Context used by an {@link ObjectEncoder} to encode an object
 *
 */
public interface ObjectEncoderContext {

    /**
     * Adds the given field (name and value) to the output.
     */
    @NonNull
    ObjectEncoderContext addObject(@NonNull FieldDescriptor field, @Nullable Object value)
            throws IOException;

    /**
     * Adds the given field (name and value) to the output.
     */
    @NonNull
    ObjectEncoderContext addLong(@NonNull FieldDescriptor field, long value) throws IOException;
}
