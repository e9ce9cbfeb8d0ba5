/*
 * Hands the value straight to the continuation's resumeWith, with no dispatch step.
 */
package dispatch

import continuation.Resumable

object Resumer {
    @JvmStatic
    fun resumeCancellable(continuation: Resumable, value: Any?, onCancellation: ((Throwable) -> Unit)?) {
        continuation.resumeWith(value)
    }
}
