/*
 * Declares a function that merges a result into an input and may return null.
 */
package app.functional;

import androidx.annotation.Nullable;

public interface Combiner<TInput, TResult> {

    @Nullable
    TInput combine(TInput input, TResult result);
}
