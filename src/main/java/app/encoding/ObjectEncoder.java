/*
 * Contract for encoding an object against a separate context object.
 */
package app.encoding;

import androidx.annotation.NonNull;

import java.io.IOException;

public interface ObjectEncoder<T> {
    void encode(@NonNull Object obj, @NonNull Object ctx) throws IOException;
}
