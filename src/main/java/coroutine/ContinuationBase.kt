package coroutine

import continuation.Resumable
import functions.BinaryFunction

/**
 * A coroutine block: create makes the coroutine that, once resumed, runs and resumes completion
 * with its result.
 */
abstract class ContinuationBase : BinaryFunction {
    /**
     * receiver is passed through; completion receives the block's outcome.
     */
    abstract fun create(receiver: Resumable, completion: Resumable): Resumable
}
