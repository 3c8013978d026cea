package app.util2

/**
 * Adds the specified exception to the list of exceptions that were
 * suppressed in order to deliver this exception.
 * Does nothing when the exception is this exception itself.
 */
public fun Throwable.addSuppressed(exception: Throwable) {
    // Identity check, because Throwable.addSuppressed throws IllegalArgumentException for
    // self-suppression.
    if(this !== exception){
        suppression.SuppressionHelper().addSuppressed(this, exception)
    }
}
