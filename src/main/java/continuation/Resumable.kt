package continuation

/**
 * What a coroutine resumes to hand over its outcome.
 */
interface Resumable {
    /** Resumes with a value, or with a failure made by support.Helpers.failureOf. */
    fun resumeWith(result: Any?)
}
