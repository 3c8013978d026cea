/*
 * Throws an IllegalArgumentException naming an unrecognised value; it never returns.
 */
package engine

object Errors {
    @JvmStatic
    fun unknownValue(value: String): Nothing = throw IllegalArgumentException("unknown value: $value")
}
