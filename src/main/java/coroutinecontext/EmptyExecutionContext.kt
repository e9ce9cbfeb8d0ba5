/*
 * A single shared context; the private constructor leaves instance as the only one.
 */
package coroutinecontext

class EmptyExecutionContext private constructor() : ExecutionContext {
    companion object {
        @JvmField
        val instance = EmptyExecutionContext()
    }
}
