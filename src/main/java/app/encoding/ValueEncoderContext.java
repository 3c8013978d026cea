package app.encoding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

/**
 * Context used to encode a single value
 *
 */
public interface ValueEncoderContext {

    /**
     * Accepts null and returns the context so calls can be chained.
     */
    @NonNull
    ValueEncoderContext addString(@Nullable String value) throws IOException;

    /** Adds the given boolean to the output. */
    @NonNull
    ValueEncoderContext addBoolean(boolean value) throws IOException;
}
