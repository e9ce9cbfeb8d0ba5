/*
 * Exercises the CompatStatement helpers under Robolectric, checking both the results and the exact
 * exceptions that pass through. Completion records every result it is resumed with, so the
 * coroutine test sees the normal value and also the failure result when create throws. The context
 * checks use two unrelated anonymous keys to show that lookup and removal match only the element's
 * own key.
 */
package compat.util

import androidx.datastore.preferences.protobuf.ByteString
import continuation.Resumable
import coroutine.ContinuationBase
import coroutinecontext.ContextElement
import coroutinecontext.ContextKey
import coroutinecontext.EmptyExecutionContext
import functions.Producer
import kotlin.jvm.internal.ClassReference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.io.Closeable
import java.io.IOException
import java.lang.reflect.InvocationHandler
import java.util.concurrent.Callable

/** Coroutine start, reflection, closing, byte escaping and utilities. */
@RunWith(RobolectricTestRunner::class)
class CoreHelpersTest {
    /**
     * Records every resume in order, so a test can check how often completion was resumed and with
     * what.
     */
    private class Completion : Resumable {
        val results = ArrayList<Any?>()

        override fun resumeWith(result: Any?) {
            results += result
        }
    }

    @Test
    fun coroutineStartAndContextElements() {
        val completion = Completion()
        // create ignores its receiver and returns a continuation that finishes completion with
        // done once resumed; done appears only if startCoroutineSafely resumes it.
        val block = object : ContinuationBase() {
            override fun create(receiver: Resumable, completion: Resumable) =
                object : Resumable {
                    override fun resumeWith(result: Any?) {
                        completion.resumeWith("done")
                    }
                }
        }
        // The fresh Completion is only the receiver, which this block ignores; only completion
        // should see done.
        CompatStatement.startCoroutineSafely(block, Completion(), completion)
        assertEquals(listOf("done"), completion.results)

        val error = IllegalStateException()
        // When create throws, startCoroutineSafely rethrows that same error and also resumes
        // completion with a failure wrapping it.
        val failing = object : ContinuationBase() {
            override fun create(receiver: Resumable, completion: Resumable): Resumable = throw error
        }
        val failed = Completion()
        assertSame(error, assertThrows(IllegalStateException::class.java) {
            CompatStatement.startCoroutineSafely(failing, Completion(), failed)
        })
        // The failure reaches completion as a Result, the form that Helpers.failureOf makes.
        assertSame(error, (failed.results.single() as Result<*>).exceptionOrNull())

        val key = object : ContextKey<ContextElement> {}
        val otherKey = object : ContextKey<ContextElement> {}
        val element = object : ContextElement {
            override val key = key
        }
        // Removing the element's own key leaves the shared empty context, while removing another
        // key returns the very same element.
        assertSame(EmptyExecutionContext.instance, CompatStatement.minusKey(element, key))
        assertSame(element, CompatStatement.minusKey(element, otherKey))
        // getKeyElement returns the element only for its own key and null for any other.
        assertSame(element, CompatStatement.getKeyElement(element, key))
        assertNull(CompatStatement.getKeyElement(element, otherKey))
    }

    @Test
    fun reflection() {
        // The producer's Boolean is passed through, and after a false result the last
        // ReflectionGuard log entry is the message.
        assertTrue(CompatStatement.guardReflection("check", Producer { true }))
        assertFalse(CompatStatement.guardReflection("check", Producer { false }))
        assertEquals("check", ShadowLog.getLogsForTag("ReflectionGuard").last().msg)
        // ClassNotFoundException and NoSuchMethodException from the producer become false, even
        // with a null message; a non-Boolean result fails the cast with ClassCastException.
        assertFalse(CompatStatement.guardReflection("check", Producer { throw ClassNotFoundException() }))
        assertFalse(CompatStatement.guardReflection(null, Producer { throw NoSuchMethodException() }))
        assertThrows(ClassCastException::class.java) { CompatStatement.guardReflection("check", Producer { "yes" }) }

        // The handler answers every call with the invoked method's name, so call returns call; a
        // null handler gives no proxy.
        val proxy = CompatStatement.newProxyOf(Callable::class.java, InvocationHandler { _, method, _ -> method.name }) as Callable<*>
        assertEquals("call", proxy.call())
        assertNull(CompatStatement.newProxyOf(Callable::class.java, null))

        // returnsType compares the declared return type exactly: toString returns String, which
        // does not match CharSequence even though String implements it.
        val toString = Any::class.java.getMethod("toString")
        assertTrue(CompatStatement.returnsType(toString, ClassReference(String::class.java)))
        assertFalse(CompatStatement.returnsType(toString, ClassReference(CharSequence::class.java)))
    }

    @Test
    fun closingAndSuppressedErrors() {
        val closeFailure = IOException("close")
        val failing = Closeable { throw closeFailure }
        val primary = IllegalStateException()
        // With a primary error present, the close failure is attached to it as suppressed instead
        // of being thrown; with null it propagates.
        CompatStatement.closeWithSuppressed(failing, primary)
        assertSame(closeFailure, primary.suppressed.single())
        assertSame(closeFailure, assertThrows(IOException::class.java) { CompatStatement.closeWithSuppressed(failing, null) })

        // Adding a throwable as its own suppressed does not throw and leaves the count at one.
        CompatStatement.addSuppressedCompat(primary, primary)
        assertEquals(1, primary.suppressed.size)

        // closeQuietly swallows the IOException but lets an IllegalStateException through.
        CompatStatement.closeQuietly(failing)
        assertThrows(IllegalStateException::class.java) { CompatStatement.closeQuietly(Closeable { throw IllegalStateException() }) }
    }

    @Test
    fun byteEscaping() {
        // Quote, apostrophe and backslash get a backslash, newline and tab get their letter
        // escapes, and A stays as it is. Other bytes become three-digit octal: 27 gives 033, and
        // -1 read unsigned is 255, giving 377.
        val bytes = byteArrayOf('"'.code.toByte(), '\''.code.toByte(), '\\'.code.toByte(), 10, 9, 'A'.code.toByte(), 27, -1)
        assertEquals("\\\"\\'\\\\\\n\\tA\\033\\377", CompatStatement.escapeBytes(ByteString.copyFrom(bytes)))
    }

    @Test
    fun smallUtilities() {
        assertEquals(listOf("only"), CompatStatement.singletonListOf("only"))
        // 0x8000 is the lowest value with bit 15 set, and 0x7FFF is the highest without it.
        assertTrue(CompatStatement.hasHighBitSet(0x8000))
        assertFalse(CompatStatement.hasHighBitSet(0x7FFF))
        // Strings over the limit are cut to 127 characters, and shorter ones come back unchanged.
        assertEquals("x".repeat(127), CompatStatement.truncateString("x".repeat(200)))
        assertEquals("abc", CompatStatement.truncateString("abc"))
        // A second argument of 6 past the third, 5, is out of bounds; a second argument of 1 below
        // the first, 2, is an illegal argument; all zeros passes.
        assertThrows(IndexOutOfBoundsException::class.java) { CompatStatement.checkRange(0, 6, 5) }
        assertThrows(IllegalArgumentException::class.java) { CompatStatement.checkRange(2, 1, 5) }
        CompatStatement.checkRange(0, 0, 0)
    }
}
