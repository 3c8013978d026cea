package suppression

import java.lang.reflect.Method

internal open class SuppressionHelper {

    // Looked up by reflection so the code also runs where Throwable lacks these methods.
    private object ReflectionCache {
        /**
         * This takes the one-argument Throwable overload. If no method matches, the value is null.
         */
        val addSuppressedMethod: Method? = Throwable::class.java.methods.firstOrNull {
            it.name == "addSuppressed" && it.parameterTypes.single() == Throwable::class.java
        }
        val getSuppressedMethod: Method? = Throwable::class.java.methods.firstOrNull {
            it.name == "getSuppressed"
        }
    }

    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        // This does nothing when the method was not found.
        ReflectionCache.addSuppressedMethod?.invoke(cause, exception)
    }
}
