package app.util2

import java.io.Serializable

/**
 * A discriminated union that encapsulates a successful outcome with a value of type [T]
 * or a failure with an arbitrary [Throwable] exception.
 */
public inline class Result<out T>(
    /**
     * The underlying value of this result.
     * Either it is a [Throwable] instance if this result is a failure
     * or it is a value of type [T] if this result is a success.
     */
    @PublishedApi
    internal val value: Any?
) : Serializable {
    /**
     * Returns `true` if this instance represents successful outcome.
     * In this case [isFailure] returns `false`.
     */
    public val isSuccess: Boolean get() = (value !is Failure)

    /**
     * Returns `true` if this instance represents failed outcome.
     * In this case [isSuccess] returns `false`.
     */
    public val isFailure: Boolean get() = value is Failure

    /**
     * Returns the encapsulated [Throwable] exception if this instance represents [failure][isFailure] or `null`
     * if it is [success][isSuccess].
     */
    public fun exceptionOrNull(): Throwable? =
        when (value) {
            is Failure -> value.exception
            else -> null
        }

    /**
     * Gives extensions a target written as Result.name. Only a Failure marker means failure, so a
     * success value that is itself a Throwable still counts as success.
     */
    companion object

    /**
     * Marker class holding the exception of a failed result.
     */
    @PublishedApi
    internal class Failure(
        @JvmField
        val exception: Throwable
    ) : Serializable {
        /**
         * Two failures are equal only when their exceptions are equal, so Result equality follows
         * the wrapped exception's equals.
         */
        override fun equals(other: Any?): Boolean = other is Failure && exception == other.exception
        override fun hashCode(): Int = exception.hashCode()
        override fun toString(): String = "Failure($exception)"
    }
}
