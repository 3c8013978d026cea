/*
 * Contract for writing an object's encoded form to a Writer.
 */
package app.encoding;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.Writer;

public interface DataEncoder {
    void encode(@NonNull Object obj, @NonNull Writer writer) throws IOException;
}
