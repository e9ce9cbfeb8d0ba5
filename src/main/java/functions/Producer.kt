package functions

/** An action that produces a value. */
fun interface Producer {
    /**
     * May throw; guardReflection turns reflection errors into false.
     */
    fun invoke(): Any?
}
