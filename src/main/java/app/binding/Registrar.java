/*
 * Declares a registrar that binds an encoder to a class; `bindType` returns the self type `T`, so
 * calls can chain.
 */
package app.binding;

import androidx.annotation.NonNull;

import app.encoding.ObjectEncoder;

public interface Registrar<T extends Registrar<T>> {
    @NonNull
    <U> T bindType(@NonNull final Class<U> type, @NonNull final ObjectEncoder<? super U> encoder);
}
