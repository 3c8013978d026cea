package engine

/** The atrium state that the "atrium" module works on, set at the app's start. */
object Atrium {
    /**
     * Reading it before it is set throws UninitializedPropertyAccessException.
     */
    @JvmStatic
    lateinit var table: Table
}
