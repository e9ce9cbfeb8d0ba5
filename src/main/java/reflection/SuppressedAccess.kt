package reflection

import java.lang.reflect.Method

object SuppressedAccess {
    /** Throwable.addSuppressed, or null on a runtime that lacks it. */
    @JvmStatic
    val addSuppressedMethod: Method? =
        try {
            // Looked up once, when the object is first used.
            Throwable::class.java.getMethod("addSuppressed", Throwable::class.java)
        } catch (e: NoSuchMethodException) {
            null
        }
}
