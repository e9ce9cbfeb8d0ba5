package coroutinecontext

/** An element of an execution context, found by its key. */
interface ContextElement : ExecutionContext {
    /**
     * The key that minusKey and getKeyElement compare against.
     */
    val key: ContextKey<*>
}
